/*
 * Hosts the login screen as two tabbed fragments, password login at index 0 and SMS-code login at
 * index 1, and routes follow-up intents that reach the existing instance. Static factories build
 * intents with "launch", "action" and "havePlate" extras. launchSource is read in initTabs and
 * decides whether leaving goes back to MainActivity. A "loginSuccess" action closes the screen
 * and, when the user has no plate, opens the add-plate screen first.
 */
package com.elbezo.shareparking.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.ui.MainActivity;
import com.elbezo.shareparking.ui.adapter.TabStripPagerAdapter;
import com.elbezo.shareparking.ui.setting.LicensePlateAddActivity;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "LoginActivity";

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    public static Intent createLaunchIntent(Context context, int launch) {
        Intent intent = createIntent(context);
        intent.putExtra("launch", launch);
        return intent;
    }

    public static Intent createActionIntent(Context context, String action) {
        Intent intent = createIntent(context);
        intent.putExtra("action", action);
        return intent;
    }

    /**
     * The "loginSuccess" action with this flag is handled in onNewIntent, not in onCreate.
     */
    public static Intent createLoginSuccessIntent(Context context, boolean hasPlate) {
        Intent intent = createActionIntent(context, "loginSuccess");
        intent.putExtra("havePlate", hasPlate);
        return intent;
    }

    private String action;
    private int launchSource;

    protected PagerSlidingTabStrip tabStrip;
    protected ViewPager viewPager;
    protected TabStripPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);

        initViews();
        initTabs();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getStringExtra("action");
        if ("loginSuccess".equals(action)) {// 处理 loginSuccess 新增车牌号 ===> finish
            // A missing "havePlate" extra defaults to true, so the add-plate screen opens only
            // when false was set explicitly.
            if (!intent.getBooleanExtra("havePlate", true)) {
                startActivity(LicensePlateAddActivity.createIntent(this, true, true));
            }
            finish();
        } else if ("pwdLogin".equals(action)) {
            // The page indexes follow the fragment order added in initTabs: 0 is password login, 1
            // is SMS-code login.
            viewPager.setCurrentItem(0);
        } else if ("smsLogin".equals(action)) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onBackPressed() {
        // With launch value 21, MainActivity is started with 21 before this screen closes;
        // RESULT_OK is set on every back press.
        if (21 == launchSource) {
            startActivity(MainActivity.newIntentWithLaunch(this, 21));
        }

        setResult(RESULT_OK);
        super.onBackPressed();
    }

    protected void initViews() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabstrip);
        viewPager = (ViewPager) findViewById(R.id.pager);

        findViewById(R.id.tv_cmcc).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        LogUtils.d(TAG + "onClick: LoginActivity 点击事件11");
        // Clicks do nothing until checkPermissions returns true.
        if (!checkPermissions()) {
            return;
        }
        LogUtils.d(TAG + "onClick: LoginActivity 点击事件22");
        switch (v.getId()) {
            case R.id.tv_cmcc:
                startActivity(LoginCMCCActivity.newIntent(this, isFromMain()));
                break;
        }
    }

    public boolean isFromMain() {
        return 21 == launchSource;
    }

    protected void initTabs() {
        setTitle("登录");
        action = getIntent().getStringExtra("action");
        // Defaults to 0 when no "launch" extra is present, which makes isFromMain false.
        launchSource = getIntent().getIntExtra("launch", 0);

        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(LoginPwdFragment.newInstance());
        fragments.add(LoginQuicklyFragment.newInstance());
        List<String> titles = new ArrayList<>();
        titles.add("密码登录");
        titles.add("验证码登录");

        pagerAdapter = new TabStripPagerAdapter(fragmentManager, fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count, so both fragments are kept alive when the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(fragments.size());

        tabStrip.setViewPager(viewPager);
    }

}
