/*
 * Sets and reports the total count and selected index of a banner indicator.
 */
package com.elbezo.shareparking.views.banner;

public interface BannerIndicator {
    void setNum(int total);

    void setSelected(int currentIndex);

    int getCurrentIndex();

    int getTotal();
}
