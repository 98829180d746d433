/*
 * Stores the login token and mobile number through PreferenceUtils, and decides from the token
 * alone whether a user is signed in. When a login is needed, or the server reports code 4014, it
 * clears the token and opens LoginActivity. It also checks the mobile number and code typed on the
 * login screens, showing a toast through ToastUtils2 and returning null on bad input.
 */
package com.elbezo.shareparking.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.elbezo.shareparking.model.LoginInfo;
import com.elbezo.shareparking.ui.login.LoginActivity;

/**
 * The signed-in user's token and mobile number, kept in the app preferences.
 */
public class LoginUtils {

    /** The server's code for a token that is no longer valid. */
    public static final int CODE_TOKEN_INVALID = 4014;

    /**
     * Preference keys; renaming one makes values saved under the old key unreachable.
     */
    private static final String KEY_TOKEN = "token";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_USER_ID = "userId";

    public static String getToken(Context context) {
        return PreferenceUtils.getString2(context, KEY_TOKEN);
    }

    public static void saveToken(Context context, String token) {
        PreferenceUtils.putString(context, KEY_TOKEN, token);
    }

    public static String getMobile(Context context) {
        return PreferenceUtils.getString2(context, KEY_MOBILE);
    }

    public static String getUserId(Context context) {
        return PreferenceUtils.getString2(context, KEY_USER_ID);
    }

    public static void saveMobileAndToken(Context context, String token, String mobile) {
        saveToken(context, token);
        PreferenceUtils.putString(context, KEY_MOBILE, mobile);
    }

    public static void saveLoginInfo(Context context, LoginInfo info) {
        // info must not be null. The token is read from its public field and the mobile number
        // from its getter.
        saveMobileAndToken(context, info.token, info.getMobile());
    }

    public static boolean isLoggedIn(Context context) {
        // Logged in means only that a non-empty token is stored. Whether the server still accepts
        // it is learned from response codes through handleErrorCode.
        return !TextUtils.isEmpty(getToken(context));
    }

    /**
     * Forgets the token; with showLogin the login screen is opened afterwards.
     */
    public static void clearLoginInfo(Context context, boolean showLogin) {
        // The token is overwritten with an empty string rather than removed, which isLoggedIn
        // treats as logged out. The mobile number is kept, so getMobile still returns it after
        // logout.
        PreferenceUtils.putString(context, KEY_TOKEN, "");
        if (showLogin) {
            startLogin(context);
        }
    }

    /**
     * True when logged in; otherwise the login screen is opened and false is returned.
     */
    public static boolean requireLogin(Context context) {
        if (isLoggedIn(context)) {
            return true;
        }
        startLogin(context);
        return false;
    }

    /**
     * Handles the codes that concern the login itself. Returns true when the code was handled
     * here (the token was invalid: the login is cleared and the login screen opened).
     */
    public static boolean handleErrorCode(Context context, int code) {
        // Every other code returns false and is left to the caller.
        if (code == CODE_TOKEN_INVALID) {
            clearLoginInfo(context, true);
            return true;
        }
        return false;
    }

    private static void startLogin(Context context) {
        Intent intent = LoginActivity.createIntent(context);
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK or the framework throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Eleven digits starting with 1. */
    public static boolean isValidMobile(String mobile) {
        // matches needs the whole string to fit: 12345678901 passes, while a 10-digit number or
        // one with a +86 prefix fails.
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /** Six digits. */
    public static boolean isValidCode(String code) {
        // 123456 passes; 12345 and 12a456 fail.
        return code != null && code.matches("\\d{6}");
    }

    /**
     * The mobile number typed in the field, or null after a toast when it is empty or invalid.
     */
    public static String getValidMobile(Context context, EditText editText) {
        // Trimming first lets surrounding spaces pass, but spaces inside the number still fail the
        // check.
        String mobile = editText.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils2.showToast(context, "请输入手机号");
            return null;
        }
        if (!isValidMobile(mobile)) {
            ToastUtils2.showToast(context, "请输入正确的手机号");
            return null;
        }
        return mobile;
    }

    /**
     * The verification code typed in the field, or null after a toast when it is not six digits.
     */
    public static String getVerificationCode(Context context, EditText editText) {
        String code = editText.getText().toString().trim();
        // An empty field fails here too, so one message covers both an empty and a malformed code.
        if (!isValidCode(code)) {
            ToastUtils2.showToast(context, "请输入6位验证码");
            return null;
        }
        return code;
    }
}
