/*
 * A static screen: onCreate inflates the layout, sets the title, and fills tv_version with the
 * prefix followed by AppInfo.getVersionName(). Nothing runs after that.
 */
package com.elbezo.shareparking.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.utils.AppInfo;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseActivity {

    /**
     * Needs no extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_about_layout);
        setTitle("关于我们");
        ((TextView) findViewById(R.id.tv_version)).setText("版本 " + AppInfo.getVersionName());
    }
}
