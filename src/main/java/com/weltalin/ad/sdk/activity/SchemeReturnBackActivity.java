/*
 * Activity with no layout of its own, used as a scheme return target. It logs the return and
 * closes itself at once.
 */
package com.weltalin.ad.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.weltalin.ad.sdk.util.Log;

/**
 * Scheme返回页面
 */
public class SchemeReturnBackActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d("从广告页返回");
    // Finishing inside onCreate means the activity never shows, and the user lands back on the
    // activity beneath it.
    finish();
  }
}
