package com.elbezo.shareparking.util;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

/**
 * 读取开发环境下的各种配置值<br>
 * 配置是在<code>AndroidManifest.xml</code>文件当中进行配置将其读取出来
 * 
 */
public class MetaDataUtil {

	/**
	 * 获取<code>&lt;activity&gt;&lt;/activity&gt;</code>中的<code>&lt;meta-data&gt;&lt;/meta-data&gt;</code>配置对应的值
	 * 
	 * @param metaDataKey
	 *            <code>android:name</code>对应的值
	 * @return <code>android:value</code>对应的值<br>
	 *         为<code>null</code>时：
	 *         <code>1.AndroidManifest.xml中没有对应的<meta-data></meta-data>项，
	 *         2.未赋值，
	 *         3.metaDataKey与android:name的值不对应</code><br>
	 * 
	 */
	public static String getActivityMetaDataValue(Activity activity, String metaDataKey)
											throws PackageManager.NameNotFoundException {
		// 获取meta-data值
		ActivityInfo info = activity.getPackageManager().getActivityInfo(
				activity.getComponentName(), PackageManager.GET_META_DATA);

		// metaData is null when the component declares no meta-data, and null is then returned.
		// getString also returns null for values that are not strings.
		return info.metaData == null ? null : info.metaData.getString(metaDataKey);
	}

	/**
	 * 获取<code>&lt;application&gt;&lt;/application&gt;</code>中的<code>&lt;meta-data&gt;&lt;/meta-data&gt;</code>配置对应的值
	 * 
	 * @param metaDataKey
	 *            <code>android:name</code>对应的值
	 * @return <code>android:value</code>对应的值<br>
	 *         为<code>null</code>时：
	 *         <code>1.AndroidManifest.xml中没有对应的<meta-data></meta-data>项，
	 *         2.未赋值，
	 *         3.metaDataKey与android:name的值不对应</code><br>
	 * 
	 */
	public static String getApplicationMetaDataValue(Context context, String metaDataKey) throws PackageManager.NameNotFoundException {
		// 获取meta-data值
		ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
				context.getPackageName(), PackageManager.GET_META_DATA);

		// An application without meta-data leaves metaData null, which returns null here.
		return appInfo.metaData == null ? null : appInfo.metaData.getString(metaDataKey);
	}
	
	/**
	 * 获取<code>&lt;service&gt;&lt;/service&gt;</code>中的<code>&lt;meta-data&gt;&lt;/meta-data&gt;</code>配置对应的值
	 * 
	 * @param metaDataKey
	 *            <code>android:name</code>对应的值
	 * @return <code>android:value</code>对应的值<br>
	 *         为<code>null</code>时：
	 *         <code>1.AndroidManifest.xml中没有对应的<meta-data></meta-data>项，
	 *         2.未赋值，
	 *         3.metaDataKey与android:name的值不对应</code><br>
	 * 
	 */
	public static String getServiceMetaDataValue(Context context, Class<? extends Service> service, String metaDataKey) throws PackageManager.NameNotFoundException {
		// 获取meta-data值
		ComponentName cn = new ComponentName(context, service);
		// NameNotFoundException is thrown when the service is not declared in the manifest.
		ServiceInfo info = context.getPackageManager().getServiceInfo(cn, PackageManager.GET_META_DATA);
		
		return info.metaData == null ? null : info.metaData.getString(metaDataKey);
	}
	
	/**
	 * 获取<code>&lt;receiver&gt;&lt;/receiver&gt;</code>中的<code>&lt;meta-data&gt;&lt;/meta-data&gt;</code>配置对应的值
	 * 
	 * @param metaDataKey
	 *            <code>android:name</code>对应的值
	 * @return <code>android:value</code>对应的值<br>
	 *         为<code>null</code>时：
	 *         <code>1.AndroidManifest.xml中没有对应的<meta-data></meta-data>项，
	 *         2.未赋值，
	 *         3.metaDataKey与android:name的值不对应</code><br>
	 * 
	 */
	public static String getReceiverMetaDataValue(Context context, Class<? extends BroadcastReceiver> receiver, String metaDataKey) throws PackageManager.NameNotFoundException {
		// 获取meta-data值
		ComponentName cn = new ComponentName(context, receiver);
		// Receivers are described by ActivityInfo, which is why getReceiverInfo returns that type.
		ActivityInfo info = context.getPackageManager().getReceiverInfo(cn, PackageManager.GET_META_DATA);
		
		return info.metaData == null ? null : info.metaData.getString(metaDataKey);
	}
}
