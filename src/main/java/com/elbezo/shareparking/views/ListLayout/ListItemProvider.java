/*
 * Declares the count, per-position view and item that a list-style layout reads.
 */
package com.elbezo.shareparking.views.ListLayout;

import android.view.View;

public interface ListItemProvider {

     int getCount();

     View getView(int position);

     Object getItem(int position);
}
