/*
 * Stores, reads and removes the login token under the preference key "token" through
 * PreferenceUtils.
 */
package com.elbezo.shareparking.util;

import com.elbezo.shareparking.utils.PreferenceUtils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class TokenUtil {
	
	/**
	 * 获取用户的token
	 * @param ctx
	 * @return
	 */
	public static String getToken(Context ctx){
		// Passes "" as the default for a missing token.
		return PreferenceUtils.getStringOrDefault(ctx, "token", "");
	}
	/**
	 * 退出登陆后，清除token
	 * @param ctx
	 */
	public static void clearToken(Context ctx){
		PreferenceUtils.remove(ctx, "token");
	}
	
	/**
	 * 保存token到本地
	 * @param ctx
	 * @param token
	 */
	public static void saveToken(Context ctx,String token){
		// A null or empty token is not stored and the previous value is left alone; a failure
		// toast is shown instead.
		if(!TextUtils.isEmpty(token)){
			PreferenceUtils.putString(ctx, "token",token);
		}else {
			Toast.makeText(ctx, "获取token失败", Toast.LENGTH_SHORT).show();
		}
	}
}
