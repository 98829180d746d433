/*
 * Starts UploadService with the "start" action and a single UploadInfo under the "file" extra.
 */
package com.elbezo.shareparking.utils.Upload;

import android.content.Context;
import android.content.Intent;

public class UploadStarter{
	public static  void startUpload(Context context, UploadInfo file){
		Intent intent = new Intent(context, UploadService.class);
		intent.putExtra("file", file);
		intent.setAction("start");
		context.startService(intent);
	}

}
