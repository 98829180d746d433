/*
 * Runs the home screen of the parking app: a sliding left menu, an auto-scrolling advertisement
 * carousel, order and balance panels, and a version-update flow. On create it handles any push
 * payload in the launch intent, builds the views, and, when the "isLogin" preference is true,
 * fires four asynchronous requests (version check, home info, ads, user info). The info callbacks
 * store beans on the SpsApplication singleton and then broadcast "order_remind" or
 * "login_or_logout", which this activity's own receivers turn into view updates. Receivers are
 * registered at the end of onCreate and unregistered in onDestroy, which also clears the stored
 * login state.
 */
package com.elbezo.shareparking.ui.home;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbezo.shareparking.Config;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.SpsApplication;
import com.elbezo.shareparking.core.beans.CheckVersionBean;
import com.elbezo.shareparking.core.beans.ErrorBean;
import com.elbezo.shareparking.core.beans.HomeAdvertisementBean;
import com.elbezo.shareparking.core.beans.HomeInfoBean;
import com.elbezo.shareparking.core.beans.HomeUserInfoBean;
import com.elbezo.shareparking.core.daos.CheckVersionDao;
import com.elbezo.shareparking.core.daos.HomeAdvertisementDao;
import com.elbezo.shareparking.core.daos.HomeInfoDao;
import com.elbezo.shareparking.core.daos.HomeUserInfoDao;
import com.elbezo.shareparking.core.daos.UmengTokenDao;
import com.elbezo.shareparking.net.ResponseListener;
import com.elbezo.shareparking.service.DownloadService;
import com.elbezo.shareparking.thirdparty.slidingmenu.SlidingMenu;
import com.elbezo.shareparking.thirdparty.slidingmenu.app.SlidingFragmentActivity;
import com.elbezo.shareparking.ui.home.adapter.HomeAdvertisementPagerAdapter;
import com.elbezo.shareparking.ui.map.SparkingMapDetailActivity;
import com.elbezo.shareparking.ui.web.SkipWapActivity;
import com.elbezo.shareparking.util.Device;
import com.elbezo.shareparking.util.JumpActivity;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.util.ParserUtils;
import com.elbezo.shareparking.utils.PreferenceUtils;
import com.elbezo.shareparking.util.ToastUtil;
import com.elbezo.shareparking.widget.CustomAlertDialog;
import com.server.kingpoint.KeySetUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick serves every button wired up in initHeadViews, initPublicViews and
 * isShowIntroduce, dispatching on the view id.
 */
public class HomeActivity extends SlidingFragmentActivity implements View.OnClickListener {
    private static final String TAG = LogUtils.makeLogTag(HomeActivity.class);
    private SpsApplication mApplication;

    /**
     * True for three seconds after a first back press while the menu is closed; a second back
     * press inside that window finishes the activity.
     */
    private boolean mBackFlag = false;

    public static final String SKIP_TO_AD = "skip_to_ad";

    public static final String TABINDEX = "tab_index";

    public static final String DEFAULT_TAB_KEY = "default_index";

    public static final String UPDATE_BEAN = "update_bean";

    public static final String MAIL_SYS_TIME = "mail_sys_time";

    public static final String MAIL_NOTIFY = "mail_notify";

    private final String KEY = "_flow_date_remind";

    private final int EMBED_CODE_INIT = -1;

    /**
     * Holds one of the four LEFT_MENU_REVISION values or EMBED_CODE_INIT (-1), and is written only
     * by switchEmbedCode.
     */
    private int embedCode = EMBED_CODE_INIT;

    private final int LEFT_MENU_REVISION_QUERY_SERVICE = 0;

    private final int LEFT_MENU_REVISION_BUSINESS_PROCESS = 1;

    private final int LEFT_MENU_REVISION_PROMOTIONS = 2;

    private final int LEFT_MENU_REVISION_DOMESTIC_SERVICES = 3;

    /**
     * Taken from getSlidingMenu in initSlidingMenu; onKeyDown dereferences it, so initSlidingMenu
     * must run in onCreate before any key handling.
     */
    public SlidingMenu mSlidingMenu;

    public Messenger mServiceHandler = null;

    private Intent mIntent;

    public String funcCode = "gmcc000";

    private FrameLayout mContent;

    private TextView mTitleTextView;

    private View advertisementView;

    /**
     * Row of indicator dots, one per distinct ad; the dot for the current page is the one set
     * disabled.
     */
    private LinearLayout mAdPoints;

    /**
     * Count of distinct ads, not of the padded pager list; onPageSelected uses it as the modulus,
     * and 0 means no ads are loaded.
     */
    private int mAdSize;
    /**
     * 首页广告布局区域
     */
    private LinearLayout mAdvertisementLly;
    /**
     * 引导界面：引导页面的按钮
     */
    private View mHomeNewBtn;
    /**
     * 首页分享车位的提示文字
     */
    private TextView mHomeShareParking;
    /***
     * 首页已经分享停车个数的TextView
     */
    private TextView mHomeShareCount;
    /**
     * 首页余额的TextView
     */
    private TextView mBalance;
    /***
     * 首页余额钱包的按钮
     */
    private View mHomeWalletBtn;
    /***
     * 首页充值的按钮
     */
    private View mRechangeBtn;
    /***
     * 首页分享的按钮
     */
    private View mHomeShareBtn;
    /***
     * 首页导航的按钮
     */
    private View mHomeNavigationBtn;
    /***
     * 首页找车位按钮
     */
    private View mHomeFindparkBtn;
    /***
     * 首页详情按钮
     */
    private View mHomeMapDetailBtn;
    /***
     * 首页call按钮
     */
    private View mHomeCallBtn;
    /**
     * 首页订单提醒信息TextView
     */
    private TextView mOrderRemindTv;
    /**
     * 预定车位的车牌等提醒
     */
    private TextView mOrderParkingDetail;
    /**
     * 预定车位的入场时间
     */
    private TextView mOrderParkingTime;
    /**
     * 首页新引导页面：引导图页面RelativeLayout
     */
    private View mHomeNewRly;
    /**
     * 首页：right刷新的圆形箭头
     */
    private View mHomeRightRefresh;
    /**
     * 是否有订单的布局
     */
    private View mIsOrderLly;
    /**
     * 没有订单的布局
     */

    private View mNoOrderLly;
    /**
     * 首页主界面
     */
    private View mHomeMainLly;
    /**
     * The DAOs are created with the activity so onDestroy can cancel any request still in flight.
     */
    private HomeInfoDao homeInfoDao = new HomeInfoDao();
    private HomeUserInfoDao homeUserInfoDao = new HomeUserInfoDao();
    private HomeAdvertisementDao homeAdvertisementDao = new HomeAdvertisementDao();
    private CheckVersionDao versionDao = new CheckVersionDao();
    private UmengTokenDao mUmengTokenDao = null;
    /**
     * Created on the main thread during construction, so everything posted to it, including the
     * carousel step, runs on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Guards against stacking update dialogs; set when the version dialog is shown and cleared
     * when it is cancelled or when the download dialog ends by button or by a complete or failed
     * broadcast.
     */
    private boolean isVersionDialogShow = false;

    // mViewPager
    private ViewPager mViewPager;
    /**
     * Index of the dot currently disabled, always in 0..mAdSize-1; reset to 0 whenever the ad list
     * is rebuilt or cleared.
     */
    private int mPreviousSelectPosition;

    private HomeAdvertisementPagerAdapter mPagerAdapter;
    private PagerOnListen mPagerOnListen = null;

    /**
     * Although it is a Thread object, it is only posted to mHandler as a Runnable and never
     * started, so run executes on the UI thread; each run moves the pager one page forward and
     * schedules the next step.
     */
    private Runnable mCallBack = new Thread() {
        @Override
        public void run() {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            showNextPager();
        }
    };

    /**
     * Removing before posting keeps at most one pending step, so repeated calls reset the 5000 ms
     * timer instead of speeding up the carousel.
     */
    private void showNextPager() {
        mHandler.removeCallbacks(mCallBack);
        mHandler.postDelayed(mCallBack, 5000);
    }

    /**
     * Depends on advertisementView, which initPublicViews inflates, so initViews must call
     * initPublicViews first.
     */
    private void initAdvertisingArea() {

        mAdPoints = (LinearLayout) advertisementView.findViewById(R.id.layout_ad_points);
        // viewPager
        mViewPager = (ViewPager) advertisementView.findViewById(R.id.pager);
        mPagerOnListen = new PagerOnListen();
        mViewPager.setOnPageChangeListener(mPagerOnListen);
    }

    /**
     * Precondition: result is non-empty, which getHomeAdvertisement checks before calling; an
     * empty list would reach the modulo by list.size() below. Rebuilds the dot row, then picks the
     * single-ad or cyclic layout.
     */
    protected void calculateImages(List<HomeAdvertisementBean> result) {
        LogUtils.LOGE(TAG, "calculateImages");
        mPreviousSelectPosition = 0;

        if (mAdPoints != null) {
            mAdPoints.removeAllViews();
        }
        mAdSize = result.size();
        // getDimension returns pixels as a float; the cast truncates, for example 7.5 becomes 7.
        int size = (int) getResources().getDimension(R.dimen.point_size);
        int margin = (int) getResources().getDimension(R.dimen.point_margin);
        for (int i = 0; i < result.size(); i++) {
            View v = new View(this);
            v.setBackgroundResource(R.drawable.point_background);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
            layoutParams.setMargins(margin, margin, margin, margin);
            v.setLayoutParams(layoutParams);
            // Enabled means not current; the selected dot is marked by disabling it.
            v.setEnabled(true);
            mAdPoints.addView(v);
        }

        // infinite cycle
        boolean needDivide = false;
        List<HomeAdvertisementBean> list = new ArrayList<HomeAdvertisementBean>(result);
        int itemPosition = 0;
        // With one ad there is no doubling and no auto-scroll, and since no page-change event
        // arrives, dot 0 is disabled here directly.
        if (result.size() == 1) {
            // only one pic
            mPagerAdapter = new HomeAdvertisementPagerAdapter(this, result, needDivide);
            mViewPager.setAdapter(mPagerAdapter);
            mAdPoints.getChildAt(0).setEnabled(false);
            return;
        } else {
            // Lists of fewer than four ads are appended to themselves, so three ads become six
            // pager items; needDivide tells the adapter that each ad appears twice.
            if (result.size() < 4) {
                list.addAll(result);
                needDivide = true;
            }
            // Starting near 500000 lets the user swipe backwards for a long time. Subtracting the
            // remainder makes the start a multiple of the list size: for six items, 500000 % 6 =
            // 2, so the start is 499998, and 499998 % 3 = 0 selects dot 0. For five ads, the start
            // stays 500000.
            int n = 500000 % list.size();
            itemPosition = 500000 - n;
            mPagerAdapter = new HomeAdvertisementPagerAdapter(this, list, needDivide);
            mViewPager.setAdapter(mPagerAdapter);
            mViewPager.setCurrentItem(itemPosition);
            showNextPager();
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
        // onAppStart is also called in initData on the first create; here it repeats each time the
        // activity becomes visible.
        PushAgent.getInstance(this).onAppStart();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before receiverUmengMessage, whose parseType may start another
        // activity, and before initViews looks up views.
        setContentView(R.layout.activity_home);
        /**
         *
         * 接收友盟推送通知打开当前activity
         */
        receiverUmengMessage();
        mApplication = SpsApplication.getInstance();
        mApplication.addActivity(this);
        PreferenceManager.getDefaultSharedPreferences(this).getBoolean("first_time", true);

        // Order matters: initViews inflates advertisementView, which initSlidingMenu adds as an
        // ignored view, and receivers are registered last.
        initViews();
        initData();
        initSlidingMenu();
        registerBrodercastReceiver();
    }

    /**
     * A notification that opens this activity sets the "umeng" extra and carries its JSON payload
     * in "umengMessage_extra_info", which parseType handles as a live push would.
     */
    private void receiverUmengMessage() {
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("umeng", false)) {
            String customTag = intent.getStringExtra("umengMessage_extra_info");
            parseType(customTag);

        }
    }

    /**
     * The orderRemind filter object is reused and extended after mOrderRemind is registered with
     * it, so uMengReceiver matches "order_remind" as well as its two push actions; its else branch
     * ignores "order_remind" because it checks for the push action. Priority 999 puts
     * uMengReceiver ahead in ordered broadcasts, which lets its abortBroadcast stop lower-priority
     * receivers.
     */
    private void registerBrodercastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("login_or_logout");
        registerReceiver(mLogoutReceiver, myIntentFilter);

        IntentFilter orderRemind = new IntentFilter();
        orderRemind.addAction("order_remind");
        registerReceiver(mOrderRemind, orderRemind);

        // 定义优先级为999的广播接受者，接收推送过来的通知
        orderRemind.addAction("com.elbezo.shareparking.umessage");
        orderRemind.setPriority(999);
        orderRemind.addAction("umengMessage_update_home_info");
        registerReceiver(uMengReceiver, orderRemind);

        IntentFilter downLoadFilters = new IntentFilter();
        downLoadFilters.addAction("com.kingpoint.gmcchh.VERSION_UPDATE");
        registerReceiver(mDownloadReceiver, downLoadFilters);
    }

    /**
     * The push token is uploaded only when the user is logged in and the registrar has already
     * produced a non-empty id; the four home requests are then fired together and complete in no
     * fixed order.
     */
    private void initData() {
        PushAgent.getInstance(this).onAppStart();
        String device_token = UmengRegistrar.getRegistrationId(this);
        mUmengTokenDao = new UmengTokenDao();

        if (PreferenceUtils.getBooleanOrDefault(this, "isLogin", false)
                && !TextUtils.isEmpty(device_token)) {
            // The token is sent encrypted as {"token": id}; see mReqParam.
            mUmengTokenDao.provideToken2(mReqParam("token", device_token));
        }

        if (PreferenceUtils.getBooleanOrDefault(mApplication, "isLogin",
                false)) {
            checkUpdata();
            getHomeInfo();
            getHomeAdvertisement();
            getHomeUserInfo();
        }
    }

    /**
     * Returns the manifest versionName, or "" if the package lookup throws; checkUpdata sends this
     * value as is.
     */
    public String getVersion() {
        String version = "";
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(getPackageName(), 0);
            version = pinfo.versionName;
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * Sends an empty request body. On failure the carousel timer is stopped, the dots are cleared
     * and mAdSize is reset to 0, so onPageSelected skips its modulo and no stale dot stays
     * disabled.
     */
    private void getHomeAdvertisement() {
        /**
         * 获取首页广告的接口
         */
        String jsonString = "";
        homeAdvertisementDao.getHomeAdvertisement(true, jsonString,
                new ResponseListener<List<HomeAdvertisementBean>>() {
                    @Override
                    public void onSuccess(List<HomeAdvertisementBean> result) {
                        if (result == null || result.size() == 0) {
                            return;
                        }
                        calculateImages(result);
                    }

                    @Override
                    public void onFailure(ErrorBean error) {
                        LogUtils.LOGE(TAG, "getHomeAdvertisement onFailure");
                        mHandler.removeCallbacks(mCallBack);
                        mPreviousSelectPosition = 0;
                        mAdPoints.removeAllViews();
                        mAdSize = 0;
                        mPagerAdapter = new HomeAdvertisementPagerAdapter(HomeActivity.this,
                                new ArrayList<HomeAdvertisementBean>(), false);
                        mViewPager.setAdapter(null);

                    }
                });

    }

    private void getHomeUserInfo() {
        /**
         * 获取首页用户信息
         */
        String jsonString = "";
        // On success the user bean is cached on the application and "login_or_logout" is
        // broadcast, so mLogoutReceiver redraws the balance from that cached bean.
        homeUserInfoDao.getHomeUserInfo(true, jsonString, new ResponseListener<HomeUserInfoBean>() {
            @Override
            public void onSuccess(HomeUserInfoBean result) {
                SpsApplication.getInstance().setHomeUserInfoBean(result);
                LogUtils.LOGE(TAG, "Mobile:" + result.getMobile());
                LogUtils.LOGE(TAG,
                        "Mobileu:" + SpsApplication.getInstance().getHomeUserInfoBean().getMobile());
                Intent intent = new Intent("login_or_logout");
                HomeActivity.this.sendBroadcast(intent);
            }

            @Override
            public void onFailure(ErrorBean error) {
            }
        });

    }

    /**
     * Sends {"version": versionName}, encrypted with the application KEY. "NO_PROMPT" clears the
     * update flag, "FORCE" or "PROMPT" sets it and opens the dialog, and any other mode leaves the
     * flag unchanged with no dialog.
     */
    public void checkUpdata() {
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("version", getVersion());
        LogUtils.LOGE(TAG, "version:" + getVersion());
        String jsonString = KeySetUtil.encrypt(SpsApplication.getInstance().getKEY(),
                ParserUtils.map2Json(values));
        versionDao.checkVersion(true, jsonString, new ResponseListener<CheckVersionBean>() {

            @Override
            public void onSuccess(CheckVersionBean result) {
                String updateMode = result.getUpdateMode();
                if (TextUtils.equals(updateMode, "NO_PROMPT")) {
                    SpsApplication.getInstance().setHasUpdata(false);
                    LogUtils.LOGE(TAG, "NO_PROMPT");
                } else if (TextUtils.equals(updateMode, "FORCE")
                        || TextUtils.equals(updateMode, "PROMPT")) {
                    SpsApplication.getInstance().setHasUpdata(true);
                    showVersionDialog(result);

                }
            }

            @Override
            public void onFailure(ErrorBean error) {

            }
        });
    }

    /**
     * On success the bean is cached first and only then is "order_remind" broadcast, because
     * mOrderRemind reads every field from the cached bean rather than from the intent.
     */
    private void getHomeInfo() {
        String jsonString = "";
        /**
         * 获取首页订单信息
         */
        homeInfoDao.getHomeInfo(true, jsonString, new ResponseListener<HomeInfoBean>() {
            @Override
            public void onSuccess(HomeInfoBean result) {
                SpsApplication.getInstance().setHomeInfoBean(result);
                // 接收到的返回值，手动发送一次广播，用来刷新首页其他的数据
                Intent intent = new Intent("order_remind");
                HomeActivity.this.sendBroadcast(intent);
            }

            @Override
            public void onFailure(ErrorBean error) {
            }
        });

    }

    /**
     * initPublicViews must come before both initAdvertisingArea (needs advertisementView) and
     * isShowIntroduce (needs mHomeMainLly).
     */
    private void initViews() {

        initHeadViews();
        initPublicViews();

        initAdvertisingArea();

        // 引导界面
        isShowIntroduce();
    }

    /**
     * 引导界面
     */
    private void isShowIntroduce() {
        // The flag is written false before the overlay is built, so the guide appears on the first
        // visit only, even if the user leaves without tapping its button. The overlay covers the
        // screen and the main layout stays hidden until new_introduce_btn is clicked.
        if (PreferenceUtils.getBooleanOrDefault(SpsApplication.getInstance(), "isFirstIntoHome",
                true)) {
            // 首次进入首页设置为false
            PreferenceUtils.putBoolean(SpsApplication.getInstance(), "isFirstIntoHome",
                    false);
            View introduceView = LayoutInflater.from(this).inflate(R.layout.home_new_rly, null);
            RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            addContentView(introduceView, relLayoutParams);
            mHomeMainLly.setVisibility(View.GONE);
            mHomeNewRly = (View) introduceView.findViewById(R.id.home_new_rly);
            mHomeNewBtn = (View) introduceView.findViewById(R.id.new_introduce_btn);
            mHomeNewBtn.setOnClickListener(this);
            mHomeNewRly.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The "title" extra only decides whether the title view is shown; the text set is fixed
     * whatever the extra holds. The refresh button is always shown.
     */
    private void initHeadViews() {
        mIntent = getIntent();
        String title = mIntent.getStringExtra("title");
        if (title != null) {
            mTitleTextView = (TextView) findViewById(R.id.title_tv);
            mTitleTextView.setVisibility(View.VISIBLE);
            mTitleTextView.setText("共享停车");
        }
        mHomeRightRefresh = findViewById(R.id.home_right_refresh);
        mHomeRightRefresh.setVisibility(View.VISIBLE);
        mHomeRightRefresh.setOnClickListener(this);
    }

    private void initPublicViews() {

        mAdvertisementLly = (LinearLayout) findViewById(R.id.home_advertisement_lly);
        // 添加广告图layout
        advertisementView = LayoutInflater.from(this).inflate(R.layout.home_advertisement, null);
        mAdvertisementLly.addView(advertisementView);

        View view_map = findViewById(R.id.skip_map_itn);
        view_map.setOnClickListener(this);

        ImageView mImageView = (ImageView) findViewById(R.id.tvLeftDetail);
        mImageView.setOnClickListener(this);

        mHomeShareParking = (TextView) findViewById(R.id.home_share_parking);
        mHomeShareCount = (TextView) findViewById(R.id.home_share_count);
        mBalance = (TextView) findViewById(R.id.balance_tv);
        mHomeWalletBtn = (View) findViewById(R.id.home_wallet_btn);
        mHomeWalletBtn.setOnClickListener(this);
        mRechangeBtn = (View) findViewById(R.id.home_recharge_btn);
        mRechangeBtn.setOnClickListener(this);
        mHomeShareBtn = (View) findViewById(R.id.home_shareParking_btn);
        mHomeShareBtn.setOnClickListener(this);
        mHomeNavigationBtn = (View) findViewById(R.id.home_navigation_btn);
        mHomeNavigationBtn.setOnClickListener(this);
        mHomeFindparkBtn = (View) findViewById(R.id.home_findpark_btn);
        mHomeFindparkBtn.setOnClickListener(this);
        mHomeMapDetailBtn = (View) findViewById(R.id.home_map_detail_btn);
        mHomeMapDetailBtn.setOnClickListener(this);
        mHomeCallBtn = (View) findViewById(R.id.home_call_btn);
        mHomeCallBtn.setOnClickListener(this);
        // The order reminder lives inside the inflated advertisement layout, so it is looked up on
        // advertisementView and not on the activity.
        mOrderRemindTv = (TextView) advertisementView.findViewById(R.id.order_remind_tv);
        mOrderRemindTv.setOnClickListener(this);
        // 是否有订单处理
        mIsOrderLly = findViewById(R.id.is_order_lly);
        // 没有订单处理
        mNoOrderLly = findViewById(R.id.no_order_lly);
        // 预定的车位信息
        mOrderParkingDetail = (TextView) findViewById(R.id.order_parking_detail_tv);
        // 预定车位的入场时间
        mOrderParkingTime = (TextView) findViewById(R.id.order_parking_time_tv);
        // 首页主界面
        mHomeMainLly = findViewById(R.id.home_main_lly);

    }

    /**
     * Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException for text it cannot parse.
     */
    public void setContentBGColor(String colorStr) {
        mContent.setBackgroundColor(Color.parseColor(colorStr));
    }

    /**
     * The behind offset is a fifth of the screen width, so on a 1080 px wide display 216 px of
     * content stays visible when the menu is open. The carousel is an ignored view so horizontal
     * swipes page the ads instead of opening the menu.
     */
    private void initSlidingMenu() {
        setBehindContentView(R.layout.home_left_menu);
        LogUtils.LOGE("home", "initSlidingMenu");

        if (mSlidingMenu == null) {
            mSlidingMenu = getSlidingMenu();
        }

        mSlidingMenu.setMode(SlidingMenu.LEFT);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // 滑动菜单的阴影值
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setBehindOffset(getWindowManager().getDefaultDisplay().getWidth() / 5);
        // 忽略广告那层，右滑不出现SlidingMenu
        mSlidingMenu.addIgnoredView(advertisementView);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_left_menu, new MenuLeftFragment()).commit();
    }

    @Override
    public void onClick(View v) {
        // Cases that end with break reach startActivity(intent) at the end; cases that return
        // either launch their own intent or only change views.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tvLeftDetail:
                showLeftMenu();
                return;
            case R.id.home_right_refresh:
                // Refresh reloads order and user info only; ads and the version check are loaded
                // once, in initData.
                if (PreferenceUtils.getBooleanOrDefault(mApplication,
                        "isLogin", false)) {
                    getHomeInfo();
                    getHomeUserInfo();
                }
                return;
            case R.id.home_map_detail_btn:
                // The lease id comes from the bean last cached by getHomeInfo.
                intent.setClass(this, SkipWapActivity.class);
                intent.putExtra("wap_url", "orderDetail.html");
                intent.putExtra("parameter", "?leaseId="
                        + SpsApplication.getInstance().getHomeInfoBean().getLeaseid());
                intent.putExtra("judge_login", false);
                break;
            case R.id.home_navigation_btn:
                intent.setClass(this, SparkingMapDetailActivity.class);
                intent.putExtra("parkName",
                        SpsApplication.getInstance().getHomeInfoBean().getParkname());
                intent.putExtra("address",
                        SpsApplication.getInstance().getHomeInfoBean().getAddress());
                intent.putExtra("spaceCount",
                        SpsApplication.getInstance().getHomeInfoBean().getAvailableSpaces());
                // The bean's y coordinate is passed as longitude and its x coordinate as latitude.
                intent.putExtra("longitude",
                        SpsApplication.getInstance().getHomeInfoBean().getParkGis_y());
                intent.putExtra("latitude",
                        SpsApplication.getInstance().getHomeInfoBean().getParkGis_x());
                intent.putExtra("id", SpsApplication.getInstance().getHomeInfoBean().getParkId());
                break;
            case R.id.home_findpark_btn:
                intent.setClass(this, SkipWapActivity.class);
                intent.putExtra("wap_url", "findParkingOne.html");
                intent.putExtra("parameter",
                        "?id=" + SpsApplication.getInstance().getHomeInfoBean().getParkId());
                intent.putExtra("judge_login", false);
                break;
            case R.id.home_wallet_btn:
                intent.setClass(this, SkipWapActivity.class);
                intent.putExtra("wap_url", "wallet.html");
                intent.putExtra("judge_login", false);
                break;
            case R.id.home_recharge_btn:
                intent.setClass(this, SkipWapActivity.class);
                intent.putExtra("wap_url", "recharge.html");
                intent.putExtra("judge_login", false);
                break;
            case R.id.home_shareParking_btn:
                intent.setClass(this, SkipWapActivity.class);
                intent.putExtra("wap_url", "shareParking.html");
                intent.putExtra("judge_login", false);
                break;
            case R.id.skip_map_itn:
                intent.setClass(this, SkipWapActivity.class);
                intent.putExtra("wap_url", "yardlist.html");
                intent.putExtra("judge_login", false);
                break;
            case R.id.home_call_btn:
                // The dial screen opens only when some activity resolves the intent, so devices
                // with no dialer get no launch and no exception.
                Intent phoneIntent = new Intent("android.intent.action.DIAL");
                phoneIntent.setData(Uri.parse("tel:" + "4000000000"));
                if (phoneIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(phoneIntent);
                }
                return;
            case R.id.order_remind_tv:
                intent.setClass(this, SkipWapActivity.class);
                intent.putExtra("wap_url", "shareRentList.html");
                intent.putExtra("parameter", "?ownerType=renter&orderType=PROCESSING");
                intent.putExtra("judge_login", false);
                break;
            // Hides the first-visit guide added by isShowIntroduce and shows the main layout.
            case R.id.new_introduce_btn:
                mHomeMainLly.setVisibility(View.VISIBLE);
                mHomeNewRly.setVisibility(View.GONE);
                return;
            default:
                break;
        }
        startActivity(intent);
    }

    private void showLeftMenu() {
        if (!getSlidingMenu().isMenuShowing())
            getSlidingMenu().showMenu();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Toasts are shown only when the top task's top activity belongs to this package. Wi-Fi down
     * with mobile up gives the mobile toast, both down gives the check-network toast, and Wi-Fi up
     * gives the Wi-Fi toast; if either network info is null and Wi-Fi is not connected, no toast
     * is shown.
     */
    private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo.State wifiState = null;
            NetworkInfo.State mobileState = null;
            ActivityManager activityManager = (ActivityManager) HomeActivity.this
                    .getSystemService(ACTIVITY_SERVICE);
            ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
            if (HomeActivity.this.getPackageName().equals(cn.getPackageName())) {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(CONNECTIVITY_SERVICE);
                if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
                    wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                }

                if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
                    mobileState = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                }

                if (wifiState != null && mobileState != null
                        && NetworkInfo.State.CONNECTED != wifiState
                        && NetworkInfo.State.CONNECTED == mobileState) {
                    ToastUtil.showToastOfShort(getApplicationContext(), "已连接至移动数据网络");
                } else if (wifiState != null && mobileState != null
                        && NetworkInfo.State.CONNECTED != wifiState
                        && NetworkInfo.State.CONNECTED != mobileState) {
                    ToastUtil.showToastOfShort(getApplicationContext(), "请检查您的设备是否已联网");
                } else if (wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
                    ToastUtil.showToastOfShort(getApplicationContext(), "已连接至Wi-Fi网络");
                }
            }
        }
    };

    /**
     * Progress updates are applied only while the download is neither complete nor failed, the
     * received and size extras are present, and versionUpdate has created the dialog views. The
     * first update turns off the indeterminate mode set in versionUpdate; max defaults to 100 and
     * progress to 0. Completion or failure dismisses the dialog and re-allows the version dialog.
     */
    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String recived = intent.getStringExtra("download_recived");
            String size = intent.getStringExtra("download_size");
            String sizePercent = intent.getStringExtra("download_percent");
            int max = intent.getIntExtra("download_max", 100);
            int progress = intent.getIntExtra("download_progress", 0);
            boolean completed = intent.getBooleanExtra("download_complete", false);
            boolean fail = intent.getBooleanExtra("download_failure", false);
            boolean b = completed | fail;
            if (!b) {
                if (TextUtils.isEmpty(recived) || TextUtils.isEmpty(size)) {
                    return;
                }
                if (mProgressBar == null || mDownloadPercent == null || mDownloadSize == null) {
                    return;
                }
                mProgressBar.setIndeterminate(false);
                mProgressBar.setMax(max);
                mProgressBar.setProgress(progress);
                mDownloadPercent.setText(sizePercent);
                mDownloadSize.setText(recived + "/" + size);
            } else {
                if (mDownloadAlertDialog != null) {
                    mDownloadAlertDialog.dismiss();
                }
                isVersionDialogShow = false;
            }
        }
    };

    /**
     * "umengMessage_update_home_info" refreshes order and user info for a logged-in user. The push
     * action is handled only when logged in: its payload goes to parseType and the broadcast is
     * aborted so lower-priority receivers do not also handle it.
     */
    private BroadcastReceiver uMengReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "umengMessage_update_home_info")) {
                if (PreferenceUtils.getBooleanOrDefault(mApplication,
                        "isLogin", false)) {
                    getHomeInfo();
                    getHomeUserInfo();
                    LogUtils.LOGD("pushdbg" + TAG, ">>>>>>>>>>>>刷新首页数据");
                }
            } else {
                if (PreferenceUtils.getBooleanOrDefault(HomeActivity.this,
                        "isLogin", false)) {
                    if (intent != null
                            && intent.getAction().equals("com.elbezo.shareparking.umessage")) {
                        LogUtils.LOGD("pushdbg", "HomeActivit接收到友盟推送");
                        String customTag = intent.getStringExtra("umengMessage_extra_info");
                        parseType(customTag);

                        abortBroadcast();
                    }

                }
            }

        }
    };

    /**
     * Logged in shows "¥" followed by the cached balance; otherwise "0". The cached user bean must
     * already be set when a logged-in broadcast arrives, which getHomeUserInfo does before
     * sending.
     */
    private BroadcastReceiver mLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PreferenceUtils.getBooleanOrDefault(HomeActivity.this,
                    "isLogin", false)) {
                mBalance.setText("¥" + SpsApplication.getInstance().getHomeUserInfoBean().getBalance());
            } else {
                mBalance.setText("0");
            }
        }
    };

    /**
     * An unpaid count of "0" hides the reminder, and any other value shows it; only "1" and "2"
     * set new text, so other counts keep whatever text the view already had. A non-null park name
     * means an active order and shows its panel; otherwise a share count other than "0", including
     * null, shows the sharing count.
     */
    private BroadcastReceiver mOrderRemind = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SpsApplication.getInstance().getHomeInfoBean() != null
                    && SpsApplication.getInstance().getHomeInfoBean().getUnPaidleaseCount() != null) {
                String count = SpsApplication.getInstance().getHomeInfoBean().getUnPaidleaseCount();
                if (TextUtils.equals(count, "0")) {
                    mOrderRemindTv.setVisibility(View.GONE);
                } else {
                    mOrderRemindTv.setVisibility(View.VISIBLE);
                    if (TextUtils.equals(count, "1")) {
                        mOrderRemindTv.setText("你有1笔未支付订单," + "余额不足请及时充值");
                    }
                    if (TextUtils.equals(count, "2")) {
                        mOrderRemindTv.setText("你有2笔未支付订单," + "余额不足请及时充值");
                    }
                }
            }

            if (SpsApplication.getInstance().getHomeInfoBean() != null
                    && SpsApplication.getInstance().getHomeInfoBean().getParkname() != null) {
                mIsOrderLly.setVisibility(View.VISIBLE);
                mNoOrderLly.setVisibility(View.GONE);
                // Builds, for example, "plate 租用 parkA12" from plate number, park name and space
                // code, with no separator between the park name and the space code.
                mOrderParkingDetail.setText(SpsApplication.getInstance().getHomeInfoBean()
                        .getPlateNo()
                        + " 租用 "
                        + SpsApplication.getInstance().getHomeInfoBean().getParkname()
                        + SpsApplication.getInstance().getHomeInfoBean().getSpacecode());
                mOrderParkingTime.setText("请在"
                        + SpsApplication.getInstance().getHomeInfoBean().getRealTimeStartDate()+"前入场");
            } else {
                mIsOrderLly.setVisibility(View.GONE);
                mNoOrderLly.setVisibility(View.VISIBLE);
                if (SpsApplication.getInstance().getHomeInfoBean() != null
                        && !"0".equals(SpsApplication.getInstance().getHomeInfoBean()
                                .getSharePostCount())) {
                    mHomeShareCount.setVisibility(View.VISIBLE);
                    mHomeShareCount.setText(SpsApplication.getInstance().getHomeInfoBean()
                            .getSharePostCount());
                    mHomeShareParking.setText("个车位分享中");
                } else {
                    mHomeShareCount.setVisibility(View.GONE);
                    mHomeShareParking.setText("分享车位");
                }
            }
        }
    };

    /**
     * Unregisters the four receivers registered in onCreate. Removing "token" and "isLogin" means
     * the next launch starts logged out. Pending home requests are cancelled, and the carousel
     * step is removed so the handler stops paging the destroyed pager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mLogoutReceiver);
        unregisterReceiver(mOrderRemind);
        unregisterReceiver(mDownloadReceiver);
        // 注销友盟推送服务的接收通知的广播
        if (uMengReceiver != null) {
            unregisterReceiver(uMengReceiver);
        }

        // 登出清空sp存值
        PreferenceUtils.remove(SpsApplication.getInstance(),
                "token");
        PreferenceUtils.remove(SpsApplication.getInstance(),
                "isLogin");
        // 取消网络请求
        if (homeInfoDao != null) {
            homeInfoDao.cancel();
        }
        if (homeUserInfoDao != null) {
            homeUserInfoDao.cancel();
        }
        if (homeAdvertisementDao != null) {
            homeAdvertisementDao.cancel();
        }
        mHandler.removeCallbacks(mCallBack);
    }

    /**
     * Unless the sender is on Config's no-clear list, HomeActivity is brought back to the top with
     * everything above it cleared; in every case the login screen is then opened through the MAIN
     * action intent.
     */
    private BroadcastReceiver mTimeOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String broadcastSender = intent.getStringExtra("broadcast_sender");
            List<String> noClearList = Config.getNoClearTop2Loginout();
            if (!noClearList.contains(broadcastSender)) {
                Intent intent2 = new Intent(HomeActivity.this, HomeActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
            }
            LogUtils.LOGD(TAG, "登录超时");
            // 重新登录
            JumpActivity.instance().jumpTo(HomeActivity.this,
                    new Intent("com.sps.gmcchh.MAIN"), false);

        }
    };

    /**
     * Order and user info are always refreshed first, whatever the payload. A payload such as
     * {"type":"7","url":"a.html"} opens a.html in the web activity with notJoin set. If "type" is
     * missing or not numeric, parseInt throws, s stays 0, and nothing is launched.
     */
    private void parseType(String customTag) {
        // 获取自定义消息内容
        getHomeInfo();
        getHomeUserInfo();
        int s = 0;
        String url = "";
        Intent intent = new Intent();
        String type = null;
        if (!TextUtils.isEmpty(customTag)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(customTag);

                if (jsonObject.has("type")) {
                    type = jsonObject.getString("type");
                }
                if (jsonObject.has("url")) {
                    url = jsonObject.getString("url");
                }
                s = Integer.parseInt(type);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                // type缺失或非数字时不跳转
                e.printStackTrace();
            }

        }
        LogUtils.LOGD("pushdbg", "HomeActivit接收到友盟推送type=" + s + "  url=" + url);
        switch (s) {
            case 1:
            case 6:
            case 7:
            case 8:
            case 9:
            case 13:
            case 14:
            case 17:
                intent.setClass(HomeActivity.this, SkipWapActivity.class);
                intent.putExtra("wap_url", url);
                intent.putExtra("judge_login", false);
                intent.putExtra("notJoin", true);
                startActivity(intent);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 10:
            case 11:
            case 12:
                // Order-related types use the bean cached by an earlier getHomeInfo, since the
                // refresh just started is asynchronous; with no cached bean nothing is opened.
                if (SpsApplication.getInstance().getHomeInfoBean() == null) {
                    break;
                }
                intent.setClass(HomeActivity.this, SkipWapActivity.class);
                intent.putExtra("wap_url", "orderDetail.html");
                intent.putExtra("parameter", "?leaseId="
                        + SpsApplication.getInstance().getHomeInfoBean().getLeaseid());
                intent.putExtra("judge_login", false);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * Indexes 0 to 3 are stored unchanged and any other index resets embedCode to -1.
     */
    public void switchEmbedCode(int index) {
        switch (index) {
            case LEFT_MENU_REVISION_QUERY_SERVICE:
                embedCode = LEFT_MENU_REVISION_QUERY_SERVICE;
                break;
            case LEFT_MENU_REVISION_BUSINESS_PROCESS:
                embedCode = LEFT_MENU_REVISION_BUSINESS_PROCESS;
                break;
            case LEFT_MENU_REVISION_PROMOTIONS:
                embedCode = LEFT_MENU_REVISION_PROMOTIONS;
                break;
            case LEFT_MENU_REVISION_DOMESTIC_SERVICES:
                embedCode = LEFT_MENU_REVISION_DOMESTIC_SERVICES;
                break;
            default:
                embedCode = EMBED_CODE_INIT;
                break;
        }
    }

    /**
     * 上传友盟token的加密请求参数
     */
    private String mReqParam(String key, String value) {
        // Builds a one-entry JSON object {key: value} and encrypts it with the "sessionKey"
        // preference, which differs from the application KEY that checkUpdata uses.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(key, value);
        LogUtils.LOGD("pushdbg", "mReq=  " + ParserUtils.map2Json(map));
        String jsonString = KeySetUtil.encrypt(
                PreferenceUtils.getStringOrDefault(HomeActivity.this,
                        "sessionKey", ""), ParserUtils.map2Json(map));
        return jsonString;
    }

    /**
     * 版本自动更新提示框
     */
    private void showVersionDialog(final CheckVersionBean bean) {
        // The dialog cannot be cancelled by back or outside touch. "PROMPT" offers cancel and
        // confirm, while "FORCE" offers only confirm, so the forced dialog closes only when a
        // download starts. Confirm dismisses only when Device.judgeDownloadEnable allows the
        // download; otherwise the dialog stays open.
        if (!isVersionDialogShow) {
            final CustomAlertDialog alertDialog = new CustomAlertDialog(this);
            alertDialog.setTitle("版本更新");
            alertDialog.setVersionMess(getVersion());
            alertDialog.setMessage(bean.getDescription());
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            if (TextUtils.equals(bean.getUpdateMode(), "PROMPT")) {
                alertDialog.setLeftButton("取消", new CustomAlertDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        alertDialog.dismiss();
                        isVersionDialogShow = false;
                    }

                });
                alertDialog.setRightButton("确定", new CustomAlertDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        if (Device.judgeDownloadEnable(HomeActivity.this)) {
                            alertDialog.dismiss();
                            versionUpdate("版本更新", bean.getDownloadLink());
                        }
                    }
                });
            } else if (TextUtils.equals(bean.getUpdateMode(), "FORCE")) {
                alertDialog.setRightButton("确定", new CustomAlertDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        if (Device.judgeDownloadEnable(HomeActivity.this)) {
                            alertDialog.dismiss();
                            versionUpdate("版本更新", bean.getDownloadLink());
                        }
                    }
                });
            }
            alertDialog.show();
            isVersionDialogShow = true;
        }
    }

    public void versionUpdate(final String title, final String url) {
        // Scans up to 30 running services; if DownloadService is among them, a toast is shown and
        // no second download starts.
        ArrayList<ActivityManager.RunningServiceInfo> myList = (ArrayList<ActivityManager.RunningServiceInfo>) ((ActivityManager) getSystemService("activity")).getRunningServices(30);
        for (int i = 0; i < myList.size(); i++) {
            if (myList
                    .get(i)
                    .service
                    .getClassName()
                    .toString()
                    .equals("com.elbezo.shareparking.service.DownloadService")) {
                ToastUtil.showToastOfShort(HomeActivity.this, "有下载任务请稍候下载");
                return;
            }
        }

        // The service receives the title and URL, and then reports progress through the
        // "com.kingpoint.gmcchh.VERSION_UPDATE" broadcasts that mDownloadReceiver handles.
        Intent intent = new Intent(HomeActivity.this, DownloadService.class);
        intent.putExtra("download_title", title);
        intent.putExtra("download_url", url);
        startService(intent);

        View view = LayoutInflater.from(HomeActivity.this).inflate(
                R.layout.download_update_view, null);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        mDownloadSize = (TextView) view.findViewById(R.id.download_size);
        mDownloadPercent = (TextView) view.findViewById(R.id.download_percent);
        mDownloadAlertDialog = new CustomAlertDialog(HomeActivity.this);
        mDownloadAlertDialog.setCancelable(false);
        mDownloadAlertDialog.setCanceledOnTouchOutside(false);
        mDownloadAlertDialog.setTitle(title);
        // Interrupting dismisses the dialog and broadcasts FINISH_DOWNLOAD to the service; "后台下载"
        // instead broadcasts DOWNLOAD_BACKGROUND. Both re-allow the version dialog.
        mDownloadAlertDialog.setLeftButton("中断下载", new CustomAlertDialog.OnClickListener() {

            @Override
            public void onClick() {
                mDownloadAlertDialog.dismiss();
                // 中断下载
                Intent intent = new Intent(
                        "com.elbezo.shareparking.FINISH_DOWNLOAD");
                sendBroadcast(intent);
                isVersionDialogShow = false;
            }
        });
        mDownloadAlertDialog.setRightButton("后台下载", new CustomAlertDialog.OnClickListener() {

            @Override
            public void onClick() {
                // 后台下载
                isVersionDialogShow = false;
                mDownloadAlertDialog.dismiss();
                Intent intent = new Intent(
                        "com.elbezo.shareparking.DOWNLOAD_BACKGROUND");
                sendBroadcast(intent);
            }
        });
        mDownloadAlertDialog.setConentView(view);
        mProgressBar.setVisibility(View.VISIBLE);
        // The bar starts indeterminate with max 0 until the first progress broadcast supplies the
        // real max.
        mProgressBar.setMax(0);
        mProgressBar.setProgress(0);
        mDownloadSize.setVisibility(View.VISIBLE);
        mDownloadPercent.setVisibility(View.VISIBLE);
        mProgressBar.setIndeterminate(true);
        mDownloadPercent.setText("0%");
        mDownloadSize.setText("0M/0M");
        mDownloadAlertDialog.show();
    }

    /**
     * These download dialog fields stay null until versionUpdate first runs, which is why
     * mDownloadReceiver checks them before any update.
     */
    private TextView mDownloadPercent;
    private CustomAlertDialog mDownloadAlertDialog;
    private ProgressBar mProgressBar;
    private TextView mDownloadSize;

    class PagerOnListen implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Re-enables the previous dot and disables the dot at position % mAdSize. With three ads
         * doubled to six items, page 499999 gives 499999 % 3 = 1, so dot 1 becomes current. When
         * mAdSize is 0 only the re-enable step runs.
         */
        @Override
        public void onPageSelected(int position) {
            if (mAdPoints != null) {
                if (mAdPoints.getChildAt(mPreviousSelectPosition) != null) {
                    mAdPoints.getChildAt(mPreviousSelectPosition).setEnabled(true);
                }
                if (mAdSize != 0
                        && mAdPoints.getChildAt(position % mAdSize) != null) {
                    mAdPoints.getChildAt(position % mAdSize).setEnabled(false);
                }
                if (mAdSize != 0) {
                    mPreviousSelectPosition = (position % mAdSize);
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back closes an open menu and resets the exit window. Otherwise the first press shows a
        // toast and opens a three-second window, and a second press inside it finishes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mSlidingMenu.isMenuShowing()) {
                mSlidingMenu.showContent();
                mBackFlag = false;
            } else {
                if (!mBackFlag) {
                    ToastUtil.showToastOfShort(HomeActivity.this, "再按一次退出停车!");
                    mBackFlag = true;
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mBackFlag = false;
                        }
                    }, 3000);
                } else {
                    finish();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // 音量键被消费，不交给系统处理
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            LogUtils.LOGE("a", "MUTE");
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
