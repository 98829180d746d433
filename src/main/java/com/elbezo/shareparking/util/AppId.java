/*
 * Gives each install one random id: getAppId returns the stored UUID, making and saving one when
 * none is stored, and clearAppId removes it so the next getAppId call stores a new one.
 */
package com.elbezo.shareparking.util;

import android.content.Context;
import android.text.TextUtils;

import com.elbezo.shareparking.utils.PreferenceUtils;

/**
 * The id of this install: made once, kept in the preferences until it is cleared (at log-out).
 */
public class AppId {
	private static final String KEY_APP_ID = "appId";

	public static String getAppId(Context context) {
		String appId = PreferenceUtils.getString(context, KEY_APP_ID);
		if (TextUtils.isEmpty(appId)) {
			appId = UUIDGenerator.getUUID();
			PreferenceUtils.putString(context, KEY_APP_ID, appId);
		}
		return appId;
	}

	public static void clearAppId(Context context) {
		PreferenceUtils.remove(context, KEY_APP_ID);
	}
}
