/*
 * Routes screen navigation through one shared instance that drops rapid repeat taps and puts some
 * screens behind a login check. All methods except jumpTo2PreLoading and the two FuncCode methods
 * share lastClickTime, so a call within 1000 ms of the last accepted one, from any of them, is
 * ignored. The jumpTo variants start only actions registered by init() in mActivitiesAll. For
 * actions also in mActivitiesNeedLogin, they read the user info from SpsApplication first. Each
 * started screen's action is recorded in currentActivityAction. goHome and jsSkipTo bypass the
 * registered list.
 */
package com.elbezo.shareparking.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.elbezo.shareparking.core.beans.UserInfoBean;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.SpsApplication;
import com.elbezo.shareparking.core.beans.GridItem;
import com.elbezo.shareparking.core.beans.MailBoxItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 跳转页面类
 * 1.由于Android在点击事件后会接连响应多次事件，所以该类进行统一的点击事件响应的限制
 * 2.又考虑在点击需要登录的事件的时候首先需要判断是否登录，所以需要进行方法的判断处理
 *
 */
public class JumpActivity {

	/**
	 * Created on the first instance() call, so every caller shares the same action lists and click
	 * time.
	 */
	private static JumpActivity sInstance;

	/** 当前显示的Activity对应的action */
	public static String currentActivityAction;

	/** 所有可跳转的Activity */
	private List<String> mActivitiesAll;

	/** 需要登陆才能进入的Activity */
	private List<String> mActivitiesNeedLogin;

	/** 最后一次点击的时间 */
	private long lastClickTime = 0;

	/** Activity Action */
	public static final String ACTION_LOGIN_ACTIVITY = "com.sps.gmcchh.MAIN";
	/**
	 * goHome starts this action; the login action above is the redirect target for screens that
	 * need login.
	 */
	public static final String ACTION_HOME_ACTIVITY = "com.sps.gmcchh.HOME";

	/** 停车多个位置 */
	public static final String ACTION_MULTYLOCATIONACTIVITY_ACTIVITY = "com.elbezo.shareparking.MULTYLOCATIONACTIVITY";
	
	/**
	 * 跳转到第三方链接
	 */
	public static final String ACTION_SKIP_WAP = "com.kingpoint.gmcchh.ACTION_SKIP_WAP";
	
	/**
	 * 构造函数
	 */
	private JumpActivity() {
		// Both lists must exist before init() adds to them, or init() would throw a
		// NullPointerException.
		mActivitiesAll = new ArrayList<String>();
		mActivitiesNeedLogin = new ArrayList<String>();
		init();
	}

	/**
	 * 初始化对应的Activities
	 */
	private void init() {

		/** 停车多个位置 */
		mActivitiesNeedLogin.add(ACTION_MULTYLOCATIONACTIVITY_ACTIVITY);
		// A new screen must be added to mActivitiesAll to be reachable through jumpTo. Adding it
		// only to mActivitiesNeedLogin has no effect, because the registered-list test runs first.
		mActivitiesAll.add(ACTION_MULTYLOCATIONACTIVITY_ACTIVITY);
	}

	public static JumpActivity instance() {
		if (sInstance == null) {
			sInstance = new JumpActivity();
		}
		return sInstance;
	}

	/**
	 * 界面跳转<br>
	 * 注意：点击事件所有"快速"的统一，所以不需要开启多个线程进行响应事件的限制
	 * 
	 */
	public synchronized void jumpTo(Context context, Intent intent, boolean loginMoney) {
		// With lastClickTime 5000 and now 5800, timeD is 800 and the call returns. At 6200, timeD
		// is 1200, so the call proceeds and 6200 is stored. Exactly 1000 ms is still rejected.
		long currentTime = System.currentTimeMillis();
		long timeD = currentTime - lastClickTime;

		if ((timeD < 0) || timeD > 1000) {// 两次点击时间超过1000ms（或系统时间回拨），才执行操作
			// The time is stored before the action is checked, so even a call for an unregistered
			// action blocks other calls for the next second.
			lastClickTime = currentTime;
		} else {
			return;
		}
		String action = intent.getAction();
		// An empty or unregistered action does nothing and gives the user no feedback.
		if (!TextUtils.isEmpty(action) && mActivitiesAll.contains(action)) {
			if (mActivitiesNeedLogin.contains(action)) {
				// mLoginStates 1 is treated as login in progress and only shows a tip. A null
				// getUserInfo() falls through to the login redirect below.
				if (SpsApplication.getInstance().getUserInfo() != null && SpsApplication.getInstance().getUserInfo().mLoginStates == UserInfoBean.LOGIN_ING) {
					ToastUtil.showToastOfShort(context, R.string.text_logining_tip);
				} else {
					// A user with any state other than LOGIN_NO proceeds. A null user or LOGIN_NO
					// goes to the login screen.
					if (SpsApplication.getInstance().getUserInfo() != null && SpsApplication.getInstance().getUserInfo().mLoginStates != UserInfoBean.LOGIN_NO) {
						currentActivityAction = action;
						context.startActivity(intent);
					} else {
						// The requested intent is dropped and the login action is recorded
						// instead, so the target is not reopened automatically after login.
						currentActivityAction = ACTION_LOGIN_ACTIVITY;
						Intent loginInent = new Intent(ACTION_LOGIN_ACTIVITY);
						// FLAG_ACTIVITY_NEW_TASK allows starting the screen from a Context that is
						// not an Activity.
						loginInent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						context.startActivity(loginInent);
					}
				}
			} else {
				currentActivityAction = action;
				context.startActivity(intent);
			}
		}
	}

	/**
	 * 界面跳转<br>
	 * 注意：点击事件所有"快速"的统一，所以不需要开启多个线程进行响应事件的限制
	 * 
	 */
	public synchronized void jumpTo(FragmentActivity activity, Intent intent, int requestCode, boolean loginMoney) {
		long currentTime = System.currentTimeMillis();
		long timeD = currentTime - lastClickTime;

		if ((timeD < 0) || timeD > 1000) {// 两次点击时间超过1000ms（或系统时间回拨），才执行操作
			lastClickTime = currentTime;
		} else {
			return;
		}
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action) && mActivitiesAll.contains(action)) {
			if (mActivitiesNeedLogin.contains(action)) {
				if (SpsApplication.getInstance().getUserInfo() != null && SpsApplication.getInstance().getUserInfo().mLoginStates == UserInfoBean.LOGIN_ING) {
					ToastUtil.showToastOfShort(activity, R.string.text_logining_tip);
				} else {
					if (SpsApplication.getInstance().getUserInfo() != null && SpsApplication.getInstance().getUserInfo().mLoginStates != UserInfoBean.LOGIN_NO) {
						currentActivityAction = action;
						// The result comes back to this activity's onActivityResult with
						// requestCode. The login redirect uses plain startActivity, so it never
						// returns a result for that code.
						activity.startActivityForResult(intent, requestCode);
					} else {
						currentActivityAction = ACTION_LOGIN_ACTIVITY;
						Intent loginInent = new Intent(ACTION_LOGIN_ACTIVITY);
						loginInent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						activity.startActivity(loginInent);
					}
				}
			} else {
				currentActivityAction = action;
				activity.startActivityForResult(intent, requestCode);
			}
		}
	}

	/**
	 * 界面跳转<br>
	 * 注意：点击事件所有"快速"的统一，所以不需要开启多个线程进行响应事件的限制
	 * 
	 */
	public synchronized void jumpTo(Fragment fragment, Intent intent, int requestCode, boolean loginMoney) {
		long currentTime = System.currentTimeMillis();
		long timeD = currentTime - lastClickTime;

		if ((timeD < 0) || timeD > 1000) {// 两次点击时间超过1000ms（或系统时间回拨），才执行操作
			lastClickTime = currentTime;
		} else {
			return;
		}
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action) && mActivitiesAll.contains(action)) {
			if (mActivitiesNeedLogin.contains(action)) {
				if (SpsApplication.getInstance().getUserInfo() != null && SpsApplication.getInstance().getUserInfo().mLoginStates == UserInfoBean.LOGIN_ING) {
					ToastUtil.showToastOfShort(fragment.getActivity(), R.string.text_logining_tip);
				} else {
					if (SpsApplication.getInstance().getUserInfo() != null && SpsApplication.getInstance().getUserInfo().mLoginStates != UserInfoBean.LOGIN_NO) {
						currentActivityAction = action;
						// Starting through the fragment delivers the result to the fragment's own
						// onActivityResult.
						fragment.startActivityForResult(intent, requestCode);
					} else {
						currentActivityAction = ACTION_LOGIN_ACTIVITY;
						Intent loginInent = new Intent(ACTION_LOGIN_ACTIVITY);
						loginInent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						fragment.startActivity(loginInent);
					}
				}
			} else {
				currentActivityAction = action;
				fragment.startActivityForResult(intent, requestCode);
			}
		}
	}
	
	/**
	 * 界面跳转<br>
	 * 注意：点击事件所有"快速"的统一，所以不需要开启多个线程进行响应事件的限制
	 * 
	 */
	public synchronized void jumpTo(Fragment fragment, Intent intent, boolean needLogin) {
		// Same checks as the Context overload, but both the target and the login screen are
		// started through the fragment.
		long currentTime = System.currentTimeMillis();
		long timeD = currentTime - lastClickTime;

		if ((timeD < 0) || timeD > 1000) {// 两次点击时间超过1000ms（或系统时间回拨），才执行操作
			lastClickTime = currentTime;
		} else {
			return;
		}
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action) && mActivitiesAll.contains(action)) {
			if (mActivitiesNeedLogin.contains(action)) {
				if (SpsApplication.getInstance().getUserInfo() != null && SpsApplication.getInstance().getUserInfo().mLoginStates == UserInfoBean.LOGIN_ING) {
					ToastUtil.showToastOfShort(fragment.getActivity(), R.string.text_logining_tip);
				} else {
					if (SpsApplication.getInstance().getUserInfo() != null && SpsApplication.getInstance().getUserInfo().mLoginStates != UserInfoBean.LOGIN_NO) {
						currentActivityAction = action;
						fragment.startActivity(intent);
					} else {
						currentActivityAction = ACTION_LOGIN_ACTIVITY;
						Intent loginInent = new Intent(ACTION_LOGIN_ACTIVITY);
						loginInent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						fragment.startActivity(loginInent);
					}
				}
			} else {
				currentActivityAction = action;
				fragment.startActivity(intent);
			}
		}
	}
	
	/**
	 * 界面跳转，不做点击间隔的限制
	 * 
	 */
	public synchronized void jumpTo2PreLoading(Context context, Intent intent, boolean loginMoney) {
		// There is no time check here and lastClickTime is not touched, so this method neither
		// blocks other calls nor is blocked by them.
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action) && mActivitiesAll.contains(action)) {
			if (mActivitiesNeedLogin.contains(action)) {
				if (SpsApplication.getInstance().getUserInfo() != null && SpsApplication.getInstance().getUserInfo().mLoginStates == UserInfoBean.LOGIN_ING) {
					ToastUtil.showToastOfShort(context, R.string.text_logining_tip);
				} else {
					if (SpsApplication.getInstance().getUserInfo() != null && SpsApplication.getInstance().getUserInfo().mLoginStates != UserInfoBean.LOGIN_NO) {
						currentActivityAction = action;
						context.startActivity(intent);
					} else {
						currentActivityAction = ACTION_LOGIN_ACTIVITY;
						Intent loginInent = new Intent(ACTION_LOGIN_ACTIVITY);
						loginInent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(loginInent);
					}
				}
			} else {
				currentActivityAction = action;
				context.startActivity(intent);
			}
		}
	}
	
	/**
	 * 跳转到主页
	 * 
	 */
	public synchronized void goHome(Context context) {
		// Shares the one-second window with the jump methods, but home is started without the
		// registered-list or login check.
		long currentTime = System.currentTimeMillis();
		long timeD = currentTime - lastClickTime;

		if ((timeD < 0) || timeD > 1000) {// 两次点击时间超过1000ms（或系统时间回拨），才执行操作
			lastClickTime = currentTime;
		} else {
			return;
		}
		currentActivityAction = ACTION_HOME_ACTIVITY;
		Intent intent = new Intent(ACTION_HOME_ACTIVITY);
		// CLEAR_TOP with SINGLE_TOP reuses an existing home instance in the task and finishes the
		// screens above it, instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	/**
	 * The command string becomes the intent action directly, with no registered-list or login
	 * check.
	 */
	public synchronized void jsSkipTo(Activity context, String command) {
		long currentTime = System.currentTimeMillis();
		long timeD = currentTime - lastClickTime;

		if ((timeD < 0) || timeD > 1000) {// 两次点击时间超过1000ms（或系统时间回拨），才执行操作
			lastClickTime = currentTime;
		} else {
			return;
		}
		Intent intent = new Intent(command);
		// The target screen reads the back_title extra as the label for its back control.
		intent.putExtra("back_title", "返回");

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The command is the action of the screen to open.
		currentActivityAction = intent.getAction();
		context.startActivity(intent);
	}
	
	/**
	 * 根据不同消息的功能码和跳转页面和参数, 跳转不同的activity
	 * @param context
	 * @param itemBean
	 */
	public void jumpToActivityByFuncCode(Context context, MailBoxItemBean itemBean){
		// A null bean or an empty function code returns before any intent is built.
		if(itemBean == null || itemBean != null && TextUtils.isEmpty(itemBean.getFuncCode())){
			return;
		}
		String codeValue = itemBean.getFuncCode();
		
		
		Intent intent = new Intent();
		intent.putExtra("back_title", "返回");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		currentActivityAction = intent.getAction();
		// jumpTo runs only for a non-null action, and it then applies its own time check,
		// registered-list test and login gate.
		if (intent.getAction() != null) {
			jumpTo(context, intent, true);
		}
	}
	
	/**
	 * 根据首页icon的item对象的点击, 跳转不同的activity
	 * @param context
	 * @param itemBean
	 */
	public void homeIconJumpToActivityByFuncCode(Context context, GridItem itemBean){
		// Same guard as for mailbox items. Screens opened from a home icon get the back_title "首页"
		// instead of "返回".
		if(itemBean == null || itemBean != null && TextUtils.isEmpty(itemBean.funcCode)){
			return;
		}
		String codeValue = itemBean.funcCode;
		
		Intent intent = new Intent();
		intent.putExtra("back_title", "首页");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		currentActivityAction = intent.getAction();
		if (intent.getAction() != null) {
			jumpTo(context, intent, true);
		}
	}
}
