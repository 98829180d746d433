/*
 * Time helpers built on Calendar and SimpleDateFormat in the device's default time zone. They
 * check whether a login time is still valid, either against 7:00 or against the day's three time
 * slots, and they format mail creation times for display. They also compute a delay for mail
 * notifications and test whether a mail is inside its create/expire window. Mail times arrive as
 * yyyyMMddHHmmss strings, and formateMailTimetoDate turns them into a Calendar for formateMailTime
 * and isMailInSurviveTime. Several methods read System.currentTimeMillis() themselves, so their
 * results depend on when they are called.
 */
package com.elbezo.shareparking.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 跟时间相关的工具类
 * 
 * */
public class TimeUtils {
	/**
	 * Returns true when loginTime is within 24 hours of now and after today's 7:00, or, while now
	 * is still before 7:00, after yesterday's 7:00. It returns false early if building today's
	 * 7:00 throws.
	 */
	public static boolean isValidTime(long loginTime) {
		// 判断必须在上午七点以后
		boolean succ = false;
		Calendar calendarLoginTime = Calendar.getInstance();
		calendarLoginTime.setTimeInMillis(loginTime);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(System.currentTimeMillis()));
		// The formatted result of the parse below is not used; after parse, this formatter's
		// internal calendar holds today's 7:00, and getCalendar() reads it back further down.
		SimpleDateFormat sdfSeven = new SimpleDateFormat("yyyyMMddhhmmss");
		try {
			// Calendar.MONTH is zero-based, so 1 is added. Month and day are padded to two digits,
			// so month 9 and day 5 give "0905" in the string.
			int currMonth = calendar.get(Calendar.MONTH) + 1;
			String month=currMonth<10?"0"+currMonth:currMonth+"";
			int currDay = calendar.get(Calendar.DATE);
			String day=currDay<10?"0"+currDay:currDay+"";
			String dateString =calendar.get(Calendar.YEAR)+month+day+"070000";
			sdfSeven.parse(dateString);
		} catch (Exception e) {
			e.printStackTrace();
			return succ;
		}		
		Calendar calendar7 = sdfSeven.getCalendar();
		// Absolute difference, so a loginTime up to a day in the future also passes this check.
		long parseLong = Math.abs(calendar.getTimeInMillis() - loginTime);
		if (parseLong < 24 * 3600 * 1000) {   //1天是24*3600*1000
			// Example: now 10:00 and login 08:00 today is within a day and after 7:00, so true.
			// Login 06:00 today fails here and, since now is past 7:00, stays false.
			if (calendarLoginTime.getTimeInMillis() - calendar7.getTimeInMillis() > 0) {
				succ = true;
			} else {
				if(calendar7.getTimeInMillis() - calendar.getTimeInMillis() > 0){               //当前时间已经是在7点钟之前，比较上次登录时间是否在前一天7点钟之后
					// Moves the mark back to yesterday's 7:00. Example: now 05:00 and login 23:00
					// yesterday is after that mark, so true.
					calendar7.add(Calendar.DAY_OF_MONTH, -1);
					if(calendarLoginTime.getTimeInMillis() - calendar7.getTimeInMillis() > 0){
						succ = true;
					}else{
						succ = false;
					}
				}
			}
		}
		return succ;
	}
	
	/**
	 * 判断两个时间是否处于当天同一时段（0-12点、12-18点、18-24点），不在同一时段时返回true
	 * @param lastLoginTime
	 * @param currentTime
	 * @return
	 */
	public static boolean isValidTimeNew(long lastLoginTime,long currentTime) {
		// The three windows are built on today's date from the system clock, not from
		// currentTime's date, so both times must fall on the current day to share a slot.
		boolean isTokenInvalid = false;
		long currTime = System.currentTimeMillis();
		Calendar systemCalendar=Calendar.getInstance();
		systemCalendar.setTimeInMillis(currTime);
		Calendar lastLoginTimeCalendar = Calendar.getInstance();
		Calendar currTimeCalendar=Calendar.getInstance();
		Calendar startTimeCalendar=Calendar.getInstance();
		Calendar endTimeCalendar=Calendar.getInstance();
		lastLoginTimeCalendar.setTimeInMillis(lastLoginTime);
		currTimeCalendar.setTimeInMillis(currentTime);
		startTimeCalendar.set(systemCalendar.get(Calendar.YEAR), systemCalendar.get(Calendar.MONTH), systemCalendar.get(Calendar.DAY_OF_MONTH), 0,0,0);
		endTimeCalendar.set(systemCalendar.get(Calendar.YEAR), systemCalendar.get(Calendar.MONTH), systemCalendar.get(Calendar.DAY_OF_MONTH), 11,59,59);
		// Gives false (still valid) only when currentTime is later than lastLoginTime and both lie
		// strictly inside the same window.
		if(currTimeCalendar.after(lastLoginTimeCalendar)&&lastLoginTimeCalendar.after(startTimeCalendar)&&lastLoginTimeCalendar.before(endTimeCalendar)&&currTimeCalendar.after(startTimeCalendar)&&currTimeCalendar.before(endTimeCalendar)){
			isTokenInvalid=false;
		}else{
			startTimeCalendar.set(systemCalendar.get(Calendar.YEAR), systemCalendar.get(Calendar.MONTH), systemCalendar.get(Calendar.DAY_OF_MONTH), 12,0,0);
			endTimeCalendar.set(systemCalendar.get(Calendar.YEAR), systemCalendar.get(Calendar.MONTH), systemCalendar.get(Calendar.DAY_OF_MONTH), 17,59,59);
			if(currTimeCalendar.after(lastLoginTimeCalendar)&&lastLoginTimeCalendar.after(startTimeCalendar)&&lastLoginTimeCalendar.before(endTimeCalendar)&&currTimeCalendar.after(startTimeCalendar)&&currTimeCalendar.before(endTimeCalendar)){
				isTokenInvalid=false;
			}else{
				startTimeCalendar.set(systemCalendar.get(Calendar.YEAR), systemCalendar.get(Calendar.MONTH), systemCalendar.get(Calendar.DAY_OF_MONTH), 18,0,0);
				endTimeCalendar.set(systemCalendar.get(Calendar.YEAR), systemCalendar.get(Calendar.MONTH), systemCalendar.get(Calendar.DAY_OF_MONTH), 23,59,59);
				if(currTimeCalendar.after(lastLoginTimeCalendar)&&lastLoginTimeCalendar.after(startTimeCalendar)&&lastLoginTimeCalendar.before(endTimeCalendar)&&currTimeCalendar.after(startTimeCalendar)&&currTimeCalendar.before(endTimeCalendar)){
					isTokenInvalid=false;
				}else{
					// Example: login 11:30 and now 12:10 fall in different windows, so true. Login
					// 13:00 and now 17:00 share the afternoon window, so false.
					isTokenInvalid=true;
				}
			}
		}

	
		return isTokenInvalid;
	}

	/**判断是否在半个小时内
	 * @param lastLoginTime
	 * @param currentTime
	 * @return
	 */
	public static boolean isValidHalfHourTime(long lastLoginTime,long currentTime) {
		// 30*60*1000 is 1,800,000 ms. A currentTime earlier than lastLoginTime makes the
		// difference negative and also returns true.
		return (currentTime-lastLoginTime)<30*60*1000;
	}
	/**格式化邮件的时间显示格式
	 * 
	 
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formateMailTime(String mailCreateTime) throws ParseException{
		long currTime = System.currentTimeMillis();
        SimpleDateFormat sdfSeven = new SimpleDateFormat("yyyy年MM月dd日");
		Calendar systemCalendar=Calendar.getInstance();
		systemCalendar.setTimeInMillis(currTime);
		Calendar todayStartTimeCalendar=Calendar.getInstance();
		Calendar todayEndTimeCalendar=Calendar.getInstance();
		// A string that cannot be parsed throws ParseException out of this method.
		Calendar mailCreateTimeCalendar=formateMailTimetoDate(mailCreateTime);
		todayStartTimeCalendar.set(systemCalendar.get(Calendar.YEAR), systemCalendar.get(Calendar.MONTH), systemCalendar.get(Calendar.DAY_OF_MONTH), 0,0,0);
		todayEndTimeCalendar.set(systemCalendar.get(Calendar.YEAR), systemCalendar.get(Calendar.MONTH), systemCalendar.get(Calendar.DAY_OF_MONTH), 23,59,59);
		// Stays empty if a time from today matches neither branch below.
		String tempResult="";
		if(mailCreateTimeCalendar.after(todayStartTimeCalendar)&&mailCreateTimeCalendar.before(todayEndTimeCalendar)){
			// Hours between now and creation, as a fraction; abs makes a creation time later today
			// count the same as an earlier one.
			double differenceHour=Math.abs((double)(currTime-(mailCreateTimeCalendar.getTimeInMillis()))/(60*60*1000));
			if(differenceHour<1){
				// Example: created 45 minutes ago gives 0.75 h, shown as "45分钟前". Created 90
				// minutes ago gives 1.5 h, which the next branch truncates to "1小时前".
				tempResult=(int)(differenceHour*60)+"分钟前";
			}else if(systemCalendar.after(todayStartTimeCalendar)&&systemCalendar.before(todayEndTimeCalendar)&&differenceHour<24){
				tempResult=(int)differenceHour+"小时前";
			}
		}else{
			Date d = mailCreateTimeCalendar.getTime();
			// Any time outside today, past or future, is shown as a date instead of a relative
			// time.
			tempResult = sdfSeven.format(d);
		}
	
		return tempResult;
	}
	/**
	 * 计算获取邮件的延迟时间：在9点到20点之间返回0，9点之前返回距离当天9点的毫秒数，否则返回距离当天20点之后13小时（即次日9点）的毫秒数
	 * @param currtTimeInMillis
	 * @return
	 */
    public static long formateMailNotifiTime(long currtTimeInMillis){
    	Calendar today9StartTimeCalendar=Calendar.getInstance();
		Calendar today9EndTimeCalendar=Calendar.getInstance();
		Calendar systemCalendar=Calendar.getInstance();
		systemCalendar.setTimeInMillis(currtTimeInMillis);
		today9StartTimeCalendar.set(systemCalendar.get(Calendar.YEAR), systemCalendar.get(Calendar.MONTH), systemCalendar.get(Calendar.DAY_OF_MONTH), 9,0,0);
		today9EndTimeCalendar.set(systemCalendar.get(Calendar.YEAR), systemCalendar.get(Calendar.MONTH), systemCalendar.get(Calendar.DAY_OF_MONTH), 20,0,0);
		long notifyTime=0;
		if(systemCalendar.after(today9StartTimeCalendar)&&systemCalendar.before(today9EndTimeCalendar)){
			notifyTime=0;
		}else if(!systemCalendar.after(today9StartTimeCalendar)){
			notifyTime=today9StartTimeCalendar.getTimeInMillis()-currtTimeInMillis;
		}else{
			// Example: at 07:30 the branch above returns 1.5 h in ms. At 21:00 this gives 20:00 −
			// 21:00 = −1 h, plus 13 h = 12 h, which lands on 9:00 the next day.
			notifyTime=today9EndTimeCalendar.getTimeInMillis()-currtTimeInMillis+(13*60*60*1000);
		}
		
		return notifyTime;
    }
	 
	 
	 /**格式化邮件服务器返回的字符串时间	,eg:20140914000000
	  * 
	  */
	 
	 public static Calendar formateMailTimetoDate(String mailCreateTime) throws ParseException{
		 // HH is the 24-hour field, and parsing uses the default time zone. Input that cannot be
		 // parsed throws ParseException to the caller.
		 SimpleDateFormat oldFormat=new SimpleDateFormat("yyyyMMddHHmmss");
		 Date oldMailCreateTime=oldFormat.parse(mailCreateTime);
		 Calendar mailCreateTimeCalendar=Calendar.getInstance();
		 mailCreateTimeCalendar.setTime(oldMailCreateTime);
		 return mailCreateTimeCalendar;
	 }
	 
	 /**
	  * 判断邮件推送的时间是否还在有效期范围内
	  * @return
	 * @throws ParseException 
	  */
	 public static boolean isMailInSurviveTime(String createTime,String expiresTime) throws ParseException{
		 boolean isMailTimeValid=false;
		 Calendar mailCreateTimeCalendar=formateMailTimetoDate(createTime);
		 Calendar mailExpiresTimeCalendar=formateMailTimetoDate(expiresTime);
		 Calendar currTimeCalendar=Calendar.getInstance();
		 long currTimeLong = System.currentTimeMillis();
		 currTimeCalendar.setTimeInMillis(currTimeLong);
		 // Both ends are strict: the result is true only when now is after createTime and before
		 // expiresTime. A parse failure on either string throws rather than returning false.
		 if(currTimeCalendar.after(mailCreateTimeCalendar)&&(currTimeCalendar.before(mailExpiresTimeCalendar))){
			 isMailTimeValid=true;
		 }
		 return isMailTimeValid;
	 }

    /**
     * 把当前时间转化为yyyyMMddHHmmss格式的数字
     * @return
     */
	public static long changeFormat() {
		long stampLong = 0;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		// The pattern gives 14 digits, which fit in a long.
		String stamp = formatter.format(new Date(System.currentTimeMillis()));
		if(!TextUtils.isEmpty(stamp)){
			try {
				// stampLong stays 0 if parsing fails.
				stampLong = Long.parseLong(stamp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return stampLong;
	}

	public static String getDateString(String dateFormatStr) {
		// A new formatter is built for each call from the caller's pattern; SimpleDateFormat
		// throws IllegalArgumentException for an invalid pattern.
		SimpleDateFormat TIMESTAMP = new SimpleDateFormat(
				dateFormatStr);
		return TIMESTAMP.format(new Date(System.currentTimeMillis()));

	}
}
