/*
 * Supplies home-page banner pages to the banner view, one image page per BannerInfo with the image
 * loaded by URL. Tapping a page that has a jump address logs a tracking event carrying the URL and
 * opens the address in WebActivity. The list is held by reference, so getCount follows its current
 * size.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.BannerInfo;
import com.elbezo.shareparking.ui.WebActivity;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.ImageOptions;
import com.elbezo.shareparking.views.banner.BannerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 首页 banner
 */
public class MainBannerAdapter extends BannerAdapter {

    private Context context;
    private List<BannerInfo> banners;
    private ImageLoader imageLoader;

    public MainBannerAdapter(Context context, List<BannerInfo> banners) {
        super();
        this.context = context;
        this.banners = banners;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View createView(LayoutInflater inflater, final int position) {
        // The layout is inflated from the stored context with no parent, not from the inflater
        // argument.
        View view = LayoutInflater.from(context).inflate(R.layout.main_banner_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv);
        String url = banners.get(position).image;
        imageLoader.displayImage(url, imageView, ImageOptions.defaultOptions);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is read at tap time from the position captured when the page was
                // created.
                String jumpUrl = banners.get(position).jumpAddress;
                // Pages with an empty or null address ignore taps and record no event.
                if (!TextUtils.isEmpty(jumpUrl)) {
                    // 添加 banner 统计
                    HashMap map = new HashMap();
                    map.put("url", jumpUrl);
                    AppHelper.trackEvent(context, R.string.btn_home_banner, map);
                    // 跳转到banner指定页面
                    context.startActivity(WebActivity.createIntent(context, jumpUrl, null));
                }
            }
        });
        return view;
    }

    @Override
    public int getCount() {
        return banners.size();
    }
}
