/*
 * Drives the phone-number login screen: a user enters an 11-digit mobile number, requests an SMS
 * code, ticks the service agreement and submits. onClick routes each tap, getNote and loginNew
 * send the form as JSON passed through KeySetUtil.encrypt with the application key, and the DAO
 * callbacks report back. countStatus and mDownTimer are shared between getNote and countDownTimer
 * so that a new code is requested only when no countdown is running. Both a successful login and
 * the temp_go_home tap end in tempGoHome, which opens the home screen, stores the isLogin flag and
 * finishes this activity.
 */
package com.elbezo.shareparking.ui.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.SpsApplication;
import com.elbezo.shareparking.core.beans.CheckLoginBean;
import com.elbezo.shareparking.core.beans.ErrorBean;
import com.elbezo.shareparking.core.beans.UserInfoBean;
import com.elbezo.shareparking.core.daos.CheckLoginDao;
import com.elbezo.shareparking.core.daos.GetNoteDao;
import com.elbezo.shareparking.core.daos.LoginUserBeanDao;
import com.elbezo.shareparking.net.ResponseListener;
import com.elbezo.shareparking.ui.web.SkipWapActivity;
import com.elbezo.shareparking.util.AppId;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.util.ParserUtils;
import com.elbezo.shareparking.utils.PreferenceUtils;
import com.elbezo.shareparking.util.ToastUtil;
import com.elbezo.shareparking.widget.CleanableEditText;
import com.server.kingpoint.KeySetUtil;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登录页面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    public static final int REQUEST = 10111;
    public static final int RESULT = 10000;
    public static final String AUTO_SKIP_FLAG = "auto_skip_flag";
    public static final String AUTO_SKIP_INTENT = "auto_skip_intent";
    public static final String COME_FROM = "come_from";
    public static final String LOGIN_MODE_KEY = "_login_mode_key";
    private boolean mIsAutoSkip = false;

    private Intent mSkipInent = null;

    private RelativeLayout loginR, loginContentL;

    private CheckBox mIsRememberCbox;
    private boolean isClose = false;

    private CleanableEditText mEditNumber;

    private CleanableEditText mEditDymicPassword;

    private CleanableEditText mEditServicePassword;

    private SpsApplication mSpsApplication;
    private TextView mGetSmsPwdBtn;
    private boolean isServicePwd = true;

    private boolean rechargeLogin = false; // 是否充值登陆

    private TextView mTitleTv,
					mGetNote,
					mCannelTv,
					mLoginTv,
					mServiceTv,
					mTempGoHome;
    private View mHeadView, mLeftCanel, mLeftDetail;
    private ImageView mCheckBox,
    					mNameClean,
    					mPwdClean;
    private EditText    mUserName,
    					mPwd;
    /**
     * Starts false, so the login button refuses to submit until the agreement image has been
     * tapped once; each tap on login_check_box flips this flag and swaps the drawable.
     */
    private boolean isCheckBox = false;

    CountDownTimer mDownTimer = null;
    /**
     * 1 means no countdown is running and a code may be requested; onTick sets it to 0 and
     * onFinish or a cancel sets it back to 1.
     */
    private int countStatus = 1;

    private CheckLoginDao  mCheckLoginDao  = new CheckLoginDao();
    
    /** 带入界面的js标识 **/
    private String jsAction;
    /** 带入界面的js标题 **/
    private String jsTitle;
    /** 带入界面的js返回标题 **/
    private String jsBackTitle;
    /** 带入界面的兼容原有selfBroadcastSender所用的js **/
    private String jsBroadcastSender;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Called before the layout's listeners are wired and before the push agent starts, so it
        // runs each time this screen is created.
        SpsApplication.getInstance().exit();
        // 初始化推送模块
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        
        mSpsApplication = SpsApplication.getInstance();

        initLoginContent();// 初始化登陆的控件
    }

    /**
     * Views must be looked up after setContentView in onCreate, otherwise findViewById returns
     * null and the listener calls below would throw.
     */
    private void initLoginContent() {
        mGetNote = (TextView) findViewById(R.id.get_note_btn);
        mGetNote.setOnClickListener(this);
        mLoginTv = (TextView) findViewById(R.id.login_tv); 
        mLoginTv.setOnClickListener(this);
        mTempGoHome = (TextView) findViewById(R.id.temp_go_home);
        mTempGoHome.setOnClickListener(this);
        mUserName = (EditText) findViewById(R.id.username_tv);
        mUserName.addTextChangedListener(nameWatcher);
        mPwd = (EditText) findViewById(R.id.pwd_tv);
        mPwd.addTextChangedListener(pwdWatcher);
        mServiceTv = (TextView) findViewById(R.id.service_tv);
        mServiceTv.setOnClickListener(this);
        mCheckBox = (ImageView) findViewById(R.id.login_check_box);
        mCheckBox.setOnClickListener(this);
        
        mNameClean = (ImageView) findViewById(R.id.username_clean);
        mNameClean.setOnClickListener(this);
        mPwdClean = (ImageView) findViewById(R.id.pwd_clean);
        mPwdClean.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.username_clean: // 清空用户名输入框
            mUserName.setText("");
            break;
        case R.id.pwd_clean: // 清空密码输入框
            mPwd.setText("");
            break;
		// Without a network the request is skipped and any running countdown is cancelled, so the
		// button is clickable again straight away.
		case R.id.get_note_btn: // 获取验证码
			if (SpsApplication.isLinkedNetwork()) {
				getNote();
			} else {
				ToastUtil.showToastOfShort("网络连接失败");
				countDownTimer(false);
			}
			break;
		case R.id.login_tv: // 点击登陆
			// The agreement is checked first, then the number; the SMS code in mPwd is not
			// validated here and is sent as entered, even if empty.
			if (isCheckBox == true) {
					if(isMobile(mUserName.getText().toString())){
						loginNew();
					}else{
						ToastUtil.showToastOfShort("请输入正确的11位手机号码");
					}
				}else{
					ToastUtil.showToastOfShort("请勾选服务协议");
				}
			break;
		case R.id.login_check_box:
			if (isCheckBox == true) {
				mCheckBox.setImageResource(R.drawable.login_uncheckbox1);
			} else {
				mCheckBox.setImageResource(R.drawable.login_checkbox1);
			}
			isCheckBox = !isCheckBox;
			break;
		case R.id.service_tv: // 点击服务协议，直接以html的方式打开
			Intent intent = new Intent();
			intent.setClass(this, SkipWapActivity.class);
			intent.putExtra("wap_url", "agreement.html");
			intent.putExtra("judge_login", false);
			startActivity(intent);
			break;
		// This path reaches the home screen through tempGoHome without any login request, and
		// still sets the isLogin preference to true.
		case R.id.temp_go_home:
			tempGoHome();
			break;
		default:
			break;
		}
    }
    private void tempGoHome(){
    	Intent intent = new Intent();
    	// The home screen is started through an implicit intent action, so it opens only if some
    	// activity declares a filter for that action.
    	intent.setAction("com.sps.gmcchh.HOME");
    	intent.putExtra("title", "共享停车");
    	startActivity(intent);
    	// The flag is written before finish(), so the next launch reads the user as logged in
    	// whatever way this method was reached.
    	PreferenceUtils.putBoolean(SpsApplication.getInstance(), "isLogin", true);
    	finish();
    }
    
	/**
	 * true starts a 60-second countdown that disables the code button; false cancels a running one
	 * and restores the button, and does nothing if no timer was ever created.
	 */
	private void countDownTimer(boolean isDebut) {
		if (isDebut) {
			mDownTimer = new CountDownTimer(60000, 1000) {
				public void onTick(long millisUntilFinished) {
					// The remaining time is shown in whole seconds by integer division, e.g. 59999
					// ms left shows 59 and 1500 ms left shows 1.
					mGetNote.setText(String.format(getResources().getString(R.string.verify_time), millisUntilFinished / 1000));
					mGetNote.setTextColor(Color.parseColor("#9B9B9B"));
					mGetNote.setFocusable(false);
					mGetNote.setClickable(false);
					countStatus = 0;
				}

				public void onFinish() {
					countStatus = 1;
					mGetNote.setTextColor(Color.parseColor("#BCDAE5"));
					mGetNote.setText(getResources().getString(R.string.verify_get));
					mGetNote.setFocusable(true);
					mGetNote.setClickable(true);
				}
			}.start();
		} else {
			if (mDownTimer != null) {
				mDownTimer.cancel();
				countStatus = 1;
				mGetNote.setFocusable(true);
				mGetNote.setClickable(true);
				mGetNote.setText(getResources().getString(R.string.verify_get));
			}
		}
	}
	/**
	 * A valid number is needed before anything happens, and while countStatus is 0 a repeat tap is
	 * ignored without a message.
	 */
	private void getNote(){
		    if (isMobile(mUserName.getText().toString())) {
		    	if (countStatus == 1) {
			    	// The countdown starts before the request is sent, so the button is locked
			    	// while the request is pending; onFailure cancels the countdown so the user
			    	// can retry at once.
			    	countDownTimer(true);
					SpsApplication mSpsAppLication = (SpsApplication) getApplication();
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("mobile", mUserName.getText().toString());
					// Only the mobile number goes into the request body; the JSON built from the
					// map is passed through KeySetUtil.encrypt with the application's key before
					// sending.
					String jsonStr = KeySetUtil.encrypt(SpsApplication.getInstance().getKEY(), ParserUtils.map2Json(map));
					GetNoteDao noteDao = new GetNoteDao();
					noteDao.getNote(true, jsonStr, new ResponseListener<UserInfoBean>() {
						@Override
						public void onSuccess(UserInfoBean result) {
							LogUtils.LOGE("LogAct_getNote", "请求短信验证码成功");
						}
						@Override
						public void onFailure(ErrorBean error) {
							LogUtils.LOGE("LogAct_getNote", "请求短信验证码失败");
							ToastUtil.showToastOfLong("服务器繁忙，请稍后再试");
							countDownTimer(false);
						}
					});
		    	}
			} else {
				ToastUtil.showToastOfShort("请输入正确的11位手机号码");
			}
	}

	/**
	 * Collects the number, the SMS code and device details from SpsApplication into one map,
	 * encrypts its JSON the same way getNote does, and submits it; onClick calls this only after
	 * the agreement and number checks pass.
	 */
	private void loginNew(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", mUserName.getText().toString());
		map.put("message", mPwd.getText().toString());
		map.put("appVersion", SpsApplication.getInstance().getVersionName());
		map.put("channel", "ANDROID");
		map.put("mobileType", SpsApplication.getInstance().getMobileType());
		map.put("mobileView", SpsApplication.getInstance().getMobileView());
		map.put("equipmentNo", SpsApplication.getInstance().getEquipmentNo());
		map.put("mobileSystem", SpsApplication.getInstance().getMobileSystem());
		map.put("appId", AppId.getAppId(SpsApplication.getInstance()));
		String jsonStr = KeySetUtil.encrypt(SpsApplication.getInstance().getKEY(), ParserUtils.map2Json(map));
		LoginUserBeanDao loginUserBeanDao = new LoginUserBeanDao();
		loginUserBeanDao.login(true, jsonStr, new ResponseListener<CheckLoginBean>() {

			@Override
			public void onSuccess(CheckLoginBean result) {
				Log.w("LogAct_getNote", "登录成功");
				// The returned CheckLoginBean is not read; any success leads straight to the home
				// screen.
				tempGoHome();
			}

			@Override
			public void onFailure(ErrorBean error) {
				Log.w("LogAct_getNote", "登录失败");
				// On failure the user stays on this screen with the fields kept, so they can
				// correct the code and tap login again.
				ToastUtil.showToastOfShort("登录失败，请检查验证码或稍后再试");
			}
		});
	}
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
	 * 方法名称：isMobile<br>
	 * 功能简述：判断是否是手机号<br>
	 * @param str 需要判断的字符串
	 * @return 如果是手机号，返回true，不是手机号，返回false
	 */
	public static boolean isMobile(String str) {    
        Pattern p = null;    
        Matcher m = null;    
        boolean b = false;     
        // Accepts exactly 11 digits: a prefix of 13, 14, 16, 17, 18 or 19 followed by any digit,
        // or 15 followed by any digit except 4, then eight more digits. For example 13812345678
        // matches, while 15412345678 and the 10-digit 1381234567 do not.
        p = Pattern.compile("^(((13|17|14|16|18|19)[0-9])|(15[^4,\\D]))\\d{8}$"); // 验证手机号    
        m = p.matcher(str);    
        // matches() requires the whole string to fit, so leading or trailing spaces make an
        // otherwise valid number fail.
        b = m.matches();     
        return b;    
	}
    
    /**
     * 输入用户名监听属性值
     */
    TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // INVISIBLE rather than GONE keeps the clear icon's space in the layout, so the input
            // field does not shift as text appears and disappears.
            if (!TextUtils.isEmpty(s.toString())) {
                mNameClean.setVisibility(View.VISIBLE);
            } else {
                mNameClean.setVisibility(View.INVISIBLE);
            }
        }
    };
    
    /**
     * 输入密码监听属性值
     */
    TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same rule as the username watcher: the clear icon for the code field shows only
            // while the field holds text.
            if (!TextUtils.isEmpty(s.toString())) {
                mPwdClean.setVisibility(View.VISIBLE);
            } else {
                mPwdClean.setVisibility(View.INVISIBLE);
            }
        }
    };
    
	// 计数完成
	private static final int COUNT_FINISH = 0x01;
	// 正在倒计时中
	private static final int COUNT_START = 0x00;
	/* 控制间隔时间 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, final Intent intent) {
			String action = intent.getAction();
			// Only broadcasts with the action dynamic_login_second are handled; anything else
			// falls through without changing the button.
			if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "dynamic_login_second")) {
				// A broadcast without a second extra reads as 0, which takes the else branch and
				// re-enables the button.
				final short itm = intent.getShortExtra("second", (short) 0);
		        // The button label is written on every broadcast; when the count reaches 0 the
		        // else branch then replaces it with the idle label.
		        mGetSmsPwdBtn.setText("请稍候(" + itm + "s)");
				if (itm > 0) {
					// 倒计时中禁止点击
					mGetSmsPwdBtn.setEnabled(false);
				} else {
					// 倒计时结束，恢复可点击
					mGetSmsPwdBtn.setEnabled(true);
					mGetSmsPwdBtn.setText("点击获取");
				}
			}
		}
	};

}
