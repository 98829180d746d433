/*
 * Returns the text with a foreground colour from startPosition up to endPosition.
 * SPAN_EXCLUSIVE_INCLUSIVE extends the colour to text later inserted at the end, but not at the
 * start.
 */
package com.elbezo.shareparking.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public class SpannableStringUtils {

	/**
	 * 根据传入需要变色的位置来改变颜色
	 */
	public static SpannableString getChangeStringStyle(String resource , int startPosition , int endPosition , int color){
		SpannableString spannableString = new SpannableString(resource);
		spannableString.setSpan(new ForegroundColorSpan(color), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		return spannableString;
	}



}
