/*
 * Reports whether a service with the given class name appears among the services that
 * ActivityManager lists as running.
 */
package com.elbezo.shareparking.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

public class ServiceUtils {


	/**
	 * 遍历是否当前系统中有这个服务
	 */
	public static boolean serviceIsRuning(Context context, String targetServiceName) 
	{
		boolean isRuning = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every entry. On newer Android releases this call reports only
		// the caller's own services.
		List<ActivityManager.RunningServiceInfo> servicesList = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (servicesList != null)
		{
			if(servicesList.size() > 0)
			{
				Iterator<ActivityManager.RunningServiceInfo> l = servicesList.iterator();
				while (l.hasNext()) {
					ActivityManager.RunningServiceInfo si = (ActivityManager.RunningServiceInfo) l.next();
					String serviceName = si.service.getClassName();
					// The comparison is against the service's full class name, so the target must
					// be fully qualified.
					if (TextUtils.equals(serviceName, targetServiceName)) {
						isRuning = true;
						break;
					}
				}
			}
		}
		return isRuning;
	}
}
