/*
 * Full-screen onboarding pager built from paired page and top images. Each page is a guide_item
 * layout whose indicator marks its own position, and only the last page shows the enter button.
 * Pressing that button writes the first-open flag and current version code to preferences, opens
 * MainActivity and finishes this screen.
 */
package com.elbezo.shareparking.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.ui.adapter.ViewPagerAdapter;
import com.elbezo.shareparking.utils.AppInfo;
import com.elbezo.shareparking.utils.PreferenceUtils;
import com.elbezo.shareparking.views.statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private LayoutInflater inflater;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;

    /**
     * Indexed together with guideTopImages by page position, so the two arrays must have the same
     * length; the page count is taken from this one.
     */
    private int[] guidePages = new int[]{
            R.mipmap.ic_guide_1,
            R.mipmap.ic_guide_2,
            R.mipmap.ic_guide_3};

    private int[] guideTopImages = new int[]{
            R.mipmap.ic_guide_top_1,
            R.mipmap.ic_guide_top_2,
            R.mipmap.ic_guide_top_3};

    public static Intent newIntent(Context context) {
        return new Intent(context, GuideActivity.class);
    }

    /**
     * Precondition: inflater is set, and the indicator group holds a child tagged with pos as a
     * string; otherwise findViewWithTag returns null and getId throws. Example with count 3: pos 2
     * satisfies count == pos + 1, so the enter button shows and the indicator hides, while pos 0
     * and 1 show the indicator instead.
     */
    private View createPageView(int count, int pos) {
        View layout = inflater.inflate(R.layout.guide_item, null);

        Button enterButton = (Button) layout.findViewById(R.id.btn_enter);
        // Every page's button gets the listener, but only the last page's button is ever visible.
        enterButton.setOnClickListener(this);

        RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.layout_indicator);
        View radioButton = radioGroup.findViewWithTag(String.valueOf(pos));
        radioGroup.check(radioButton.getId());

        ImageView imageView = (ImageView) layout.findViewById(R.id.iv);
        imageView.setImageResource(guidePages[pos]);

        ImageView topImageView = (ImageView) layout.findViewById(R.id.iv_bg);
        topImageView.setImageResource(guideTopImages[pos]);

        if (count == pos + 1) {
            enterButton.setVisibility(View.VISIBLE);
            radioGroup.setVisibility(View.GONE);
        } else {
            enterButton.setVisibility(View.GONE);
            radioGroup.setVisibility(View.VISIBLE);
        }

        return layout;
    }

    private List<View> createPageViews() {
        List<View> views = new ArrayList<>();
        int count = guidePages.length;

        for (int i = 0; i < count; i++) {
            views.add(createPageView(count, i));
        }
        return views;
    }

    private void initViewPager() {
        // Must be set before createPageViews, which inflates every page through it.
        inflater = LayoutInflater.from(this);

        pagerAdapter = new ViewPagerAdapter(createPageViews());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected boolean shouldShowTitleBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // finish removes the guide from the back stack, so pressing Back in MainActivity does not
        // return here.
        if (v.getId() == R.id.btn_enter) {
            PreferenceUtils.putBoolean(this, "isFirstOpenApp", false);
            PreferenceUtils.putInt(this, "lastVersionCode", AppInfo.getVersionCode());
            startActivity(MainActivity.newIntent(this));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pager is the whole content view, so no layout file is used, and viewPager exists
        // before initViewPager needs it.
        viewPager = new ViewPager(this);
        setContentView(viewPager);

        StatusBarUtil.disableLightStatusBar(this);

        initViewPager();
    }

}
