/*
 * Supplies a ViewPager with advertisement pages: each page inflates the shared item layout, loads
 * its advertisement's banner image through ImageLoader and opens the advertisement's link in
 * SkipWapActivity on tap. Pages cycle through the list by taking the position modulo the list
 * size. With several advertisements the pager reports a very large count, so the user can keep
 * swiping in one direction. With exactly one it reports a single page.
 */
package com.elbezo.shareparking.ui.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.core.beans.HomeAdvertisementBean;
import com.elbezo.shareparking.ui.web.SkipWapActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class HomeAdvertisementPagerAdapter extends PagerAdapter {

    /** 页数，广告只有一条时只展示一页，否则循环展示 */
    private int count = MAX_VALUE;
    public static final int MAX_VALUE = 1000000;
    private LayoutInflater mInflater;
    private Context mContext;;
    private boolean mNeedDivide = false;
    private List<HomeAdvertisementBean> mAdvertisementBeans;
    private DisplayImageOptions mOptions;

    public HomeAdvertisementPagerAdapter(Context context,
            List<HomeAdvertisementBean> mBeans,
            boolean needDiplicate) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mNeedDivide = needDiplicate;
        mAdvertisementBeans = mBeans;
        // Options shared by every page: the image view is reset before each load so a page does
        // not briefly show an earlier banner, and images are cached both in memory and on disk.
        mOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
                .considerExifParams(true).build();
        if (mBeans.size() == 1)
            count = 1;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's root view as its key, so a plain identity comparison
        // matches each page to its key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View root = mInflater.inflate(R.layout.viewpager_home_item, null);
        if (mAdvertisementBeans.size() == 0)
            return root; // 如果没有广告直接返回view
        ImageView imageView = (ImageView) root.findViewById(R.id.img_ad);
        root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position maps to an advertisement by remainder: with three beans, page 7
                // gives 7 % 3 = 1, the second bean. The list is read at click time, so it must
                // still hold beans when the tap happens.
                HomeAdvertisementBean bean =
                        mAdvertisementBeans.get(position %
                                mAdvertisementBeans.size());
                mAdvertisementBeans.size();
                if (mNeedDivide) {
                    int half = mAdvertisementBeans.size() / 2;
                }
                skipTo(bean);
            }
        });
        // Uses the same modulo index as the click handler, so the picture and the link on a page
        // always come from the same bean.
        ImageLoader.getInstance().displayImage(
                mAdvertisementBeans.get(
                        position % mAdvertisementBeans.size()).getImage(),
                imageView, mOptions);
        // The page is added to the container here and removed in destroyItem; the pager depends on
        // that pairing.
        container.addView(root);
        return root;
    }

    /**
     * 广告跳转
     */
    private void skipTo(HomeAdvertisementBean bean) {
        // A tap on an advertisement whose link is null or empty does nothing.
        if (!TextUtils.isEmpty(bean.getLink())) {
            Intent intent = new Intent();
            intent.setClass(mContext, SkipWapActivity.class);
            // The web activity receives the link plus two fixed boolean extras, whose meaning is
            // defined in that activity.
            intent.putExtra("wap_url", bean.getLink());
            intent.putExtra("notJoin", true);
            intent.putExtra("judge_login", false);
            mContext.startActivity(intent);
        }
    }
}
