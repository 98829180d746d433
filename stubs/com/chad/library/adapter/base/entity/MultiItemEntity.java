// Stand-in for BaseRecyclerViewAdapterHelper 2.x's MultiItemEntity (the 2.x API the app calls is not served); not the vendor's code.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
