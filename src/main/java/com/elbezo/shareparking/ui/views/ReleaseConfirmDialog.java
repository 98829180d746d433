/*
 * Builds an AlertDialog that summarises a listing before it is published: the share type, the date
 * range and, depending on the listing type, the daily time intervals, the weekdays and the
 * excluded days. The constructor inflates and binds the content view and hides the optional rows.
 * The positive button runs the caller's listener. fillDetails should run before show, because only
 * fillDetails makes the optional rows visible. show does nothing unless the context is an Activity
 * that is not finishing.
 */
package com.elbezo.shareparking.ui.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.ListingExcludes;
import com.elbezo.shareparking.model.ListingTimes;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DateTimeUtils;

import java.util.List;

/**
 * 发布确认Dialog
 */
public class ReleaseConfirmDialog {
	private Context context;
	private AlertDialog dialog;
	private TextView listTypeText;
	private TextView dateText;
	private TextView intervalsText;
	private TextView weekdaysText;
	private TextView excludeText;
	
	private View intervalsLayout;
	private View weekdaysLayout;
	private View excludeLayout;
	
	public ReleaseConfirmDialog(Context context,DialogInterface.OnClickListener onSureListener){
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context); 
		View view = inflater.inflate(R.layout.share_confirm_release_dialog, null);
		
		bindViews(view);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.DialogAlertTheme);
		builder.setView(view);
		builder.setPositiveButton("确定", onSureListener);
		// The negative button has no listener, so it only closes the dialog.
		builder.setNegativeButton("取消", null);
		dialog = builder.create();
	}
	
	private void bindViews(View view){
		listTypeText = (TextView)view.findViewById(R.id.tv_listtype);
		dateText = (TextView)view.findViewById(R.id.tv_date);
		intervalsText = (TextView)view.findViewById(R.id.tv_intervals);
		weekdaysText = (TextView)view.findViewById(R.id.tv_weekdays);
		excludeText = (TextView)view.findViewById(R.id.tv_exclude);
		
		intervalsLayout = view.findViewById(R.id.layout_intervals);
		weekdaysLayout = view.findViewById(R.id.layout_weekdays);
		excludeLayout = view.findViewById(R.id.layout_exclude);
		
		// These rows stay hidden unless fillDetails finds that the listing type uses them.
		intervalsLayout.setVisibility(View.GONE);
		weekdaysLayout.setVisibility(View.GONE);
		excludeLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Joins the excluded days with commas, two per line: a line break comes before each even index
	 * from 2 on. For example, four days d0 to d3 give "d0,d1,\nd2,d3". A null or empty list gives
	 * "无".
	 */
	private String formatExcludes(List<ListingExcludes> excludes){
		if(excludes == null || excludes.size() == 0){
			return "无";
		}
		
		StringBuffer sb = new StringBuffer();
		
		int count = excludes.size();
		
		for(int i = 0 ; i < excludes.size(); i++){
			if(i != 0){
				if(i % 2 == 0){
					sb.append("\n");
				}
			}
			
			String dateStr = excludes.get(i).excludeDay;
			
			// Any string that is not exactly 10 characters long is cut to its first 10 characters
			// before toDateString converts it.
			if(dateStr.length() != 10){
				dateStr = dateStr.substring(0, 10);
			}
			
			sb.append(DateTimeUtils.toDateString(dateStr));
			
			if(i != count - 1){
				sb.append(",");				
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Writes one line per interval. Each time is cut to its first 5 characters, so "22:00:00"
	 * becomes "22:00".
	 */
	private String formatTimes(List<ListingTimes> times){
		StringBuffer sb = new StringBuffer();
		
		int count = times.size();
		
		for(int i = 0; i < count; i++){
			if(i != 0){
				sb.append("\n");
			}			
			String startTime = times.get(i).startTimeStr;
			String endTime = times.get(i).endTimeStr;
			
			if(startTime.length() > 5){
				startTime = startTime.substring(0,5);
			}
			
			if(endTime.length() > 5){
				endTime = endTime.substring(0,5);
			}
			
			sb.append(startTime);
			sb.append(" 至 ");
			
			// When the end is not later than the start in HH:mm, "次日" is inserted before the end
			// time. For example, 22:00 and 06:00 give "22:00 至 次日06:00".
			if(!DateTimeUtils.isBeforeWithPattern(startTime, endTime, "HH:mm")){
				sb.append("次日");
			}
			
			sb.append(endTime);
		}
		
		return sb.toString();
	}
	
	/**
	 * Reads a 7-bit mask. Bit i (the value 2^i) selects the label in the branch below, from bit 0
	 * for 周日 to bit 6 for 周六. The whole masks 65 (1+64), 62 (2+4+8+16+32) and 127 (all seven bits)
	 * get a single word instead.
	 */
	private String formatWeekdays(int weekdays){
		
		if(65 == weekdays){
			return "周末";
		}
		
		if(62 == weekdays){
			return "工作日";
		}
		
		if(127 == weekdays){
			return "每天";
		}
		
		StringBuffer sb = new StringBuffer();
		
		for(int i = 0; i < 7; i++){
			// Masking with 2^i leaves either 0 or exactly 2^i, so at most one branch matches for
			// each i. For example, 6 gives "周一 周二 ", with a trailing space.
			int weekday = weekdays & (int)Math.pow(2, i);
			if(1 == weekday){
				sb.append("周日 ");
			}else if(2 == weekday){
				sb.append("周一 ");
			}else if(4 == weekday){
				sb.append("周二 ");
			}else if(8 == weekday){
				sb.append("周三 ");
			}else if(16 == weekday){
				sb.append("周四 ");
			}else if(32 == weekday){
				sb.append("周五 ");
			}else if(64 == weekday){
				sb.append("周六 ");
			}
		}
		
		return sb.toString();
	}
	
	public void dismiss(){
		dialog.dismiss();
	}
	
	public Dialog getDialog(){
		return dialog;
	}
	
	/**
	 * Type 4 puts the end date on its own line. Type 2 also shows the time intervals, and types 1
	 * and 2 show the weekdays and the exclusions. Rows are only ever made visible here, never
	 * hidden.
	 */
	public void fillDetails(int listingType,String startDate,String endDate,List<ListingTimes> times,
			 int saturdays,List<ListingExcludes> excludes){
		listTypeText.setText(AppHelper.formatSpaceShareType(listingType));
		StringBuffer dateSb = new StringBuffer(startDate);
		dateSb.append(" 至");
		if(4 == listingType){
			dateSb.append("\n");
		}else{
			dateSb.append(" ");
		}
		dateSb.append(endDate);
		dateText.setText(dateSb.toString());
		
		if(2 == listingType){
			intervalsLayout.setVisibility(View.VISIBLE);
			intervalsText.setText(formatTimes(times));
		}
		
		if(2 == listingType || 1 == listingType){
			weekdaysLayout.setVisibility(View.VISIBLE);
			excludeLayout.setVisibility(View.VISIBLE);
			weekdaysText.setText(formatWeekdays(saturdays));
			String ex = formatExcludes(excludes);
			// This fallback covers the case where a non-empty exclusion list still formats to an
			// empty string.
			if(!TextUtils.isEmpty(ex)){
				excludeText.setText(ex);				
			}else{
				excludeText.setText("无");
			}
		}
	}
	
	public void show(){
		// Showing a dialog needs a window from an Activity that is still alive; any other context
		// silently skips the show.
		if(dialog == null || !(context instanceof Activity) || ((Activity)context).isFinishing()){
			return;
		}
		
		dialog.show();
	}
}
