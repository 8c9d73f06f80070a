/*
 * Static helpers that turn times into Chinese relative labels or formatted date strings, plus day
 * arithmetic. getTimeAgo and getTimeAfter accept seconds or milliseconds and sort the gap from now
 * into fixed buckets. Gaps of 48 hours or more fall back to a date or a day count. toTime gives
 * finer labels that name the part of the day and can omit the clock time. Every formatter and
 * Calendar here uses the default time zone and locale.
 */
package com.valnonor.haihai.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	/**
	 * Day-only pattern, used by getTodayInMillis and getDateString(Calendar).
	 */
	public static SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Full date-time pattern that getTodayInMillis parses with.
	 */
	public static SimpleDateFormat SDF2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Month-day-time pattern used by both getDateString(Timestamp) and getDateString(long), and by
	 * getTimeAgo for old times.
	 */
	public static SimpleDateFormat SDF3 = new SimpleDateFormat("MM-dd HH:mm");
	public static SimpleDateFormat SDF4 = new SimpleDateFormat("MM-dd");
	private static final int SECOND_MILLIS = 1000;
	private static final int MINUTE_MILLIS = 60 * 1000;
	private static final int HOUR_MILLIS = 60 * 60 * 1000;
	private static final int DAY_MILLIS = 24 * 60 * 60 * 1000;
	public static String getTimeAgo(long time) {
		// Values below 10^12 are taken as seconds and scaled. For example, 1,500,000,000 becomes
		// 1,500,000,000,000 ms.
		if (time < 1000000000000L) {
			time *= 1000;
		}
		long now = System.currentTimeMillis();
		// Future or non-positive times get the same label as a gap under a minute.
		if (time > now || time <= 0) {
			return "刚刚";
		}
		final long diff = now - time;
		if (diff < 60 * SECOND_MILLIS) {
			return "刚刚";
		} else if (diff < 2 * MINUTE_MILLIS) {
			return "1分钟前";
		} else if (diff < 50 * MINUTE_MILLIS) {
			return diff / MINUTE_MILLIS + "分钟前";
		} else if (diff < 90 * MINUTE_MILLIS) {
			return "1小时前";
		} else if (diff < 24 * HOUR_MILLIS) {
			return diff / HOUR_MILLIS + "小时前";
		} else if (diff < 48 * HOUR_MILLIS) {
			return "昨天";
		} else {
			// Gaps of 48 hours or more show month, day and clock time through SDF3.
			return getDateString(time);
		}
	}
	
	public static String getTimeAfter(long time) {
		if (time < 1000000000000L) {
			time *= 1000;
		}
		long now = System.currentTimeMillis();
		// Any time already past returns a single fixed label instead of a gap.
		if (time < now || time <= 0) {
			return "已经";
		}
		final long diff = time - now;
		if (diff < 60 * SECOND_MILLIS) {
			return "刚刚";
		} else if (diff < 2 * MINUTE_MILLIS) {
			return "1\u5206\u949f\ufffd?";
		} else if (diff < 50 * MINUTE_MILLIS) {
			return diff / MINUTE_MILLIS + "\u5206\u949f\ufffd?";
		} else if (diff < 90 * MINUTE_MILLIS) {
			return "1\u5c0f\u65f6\ufffd?";
		} else if (diff < 24 * HOUR_MILLIS) {
			return diff / HOUR_MILLIS + "\u5c0f\u65f6\ufffd?";
		} else if (diff < 48 * HOUR_MILLIS) {
			return "明天";
		} else {
			// Whole days, truncated. For example, a gap of 60 hours gives 60/24 = 2.
			return diff / DAY_MILLIS + "天后";
		}
	}
	
	public static String getTimeAgo(Timestamp time) {
		// A null timestamp gives an empty string instead of a label.
		return time == null ? "" : getTimeAgo(time.getTime());
	}
	
	public static String getTimeAfter(Timestamp time) {
		return time == null ? "" : getTimeAfter(time.getTime());
	}
	
	public static long getTodayInMillis() {
		// Today's date plus a midnight suffix is parsed back, which yields local midnight in
		// milliseconds. If the parse fails, the result is 0.
		String date = SDF.format(new Date()) + " 00:00:00";
		long time = 0;
		try {
			Date d = SDF2.parse(date);
			time = d.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}	
	
	public static String getDateString(Timestamp time) {
		return time != null ? SDF3.format(time) : "";
	}

	public static String getDateString(SimpleDateFormat sdf, Date date) {
		return date != null ? sdf.format(date) : "";
	}

	public static String getHoursMin(Timestamp time) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		return dateFormat.format(time);
	}

	public static String getDateString(Calendar calendar) {
		return calendar != null ? SDF.format(calendar.getTime()) : "";
	}

	public static String getDateString(long time) {
		return SDF3.format(new Date(time));
	}
	
	public static String calcTime(long milliSecondTime) {
		String sh, sm, ss;

		// Splits a duration into hours, minutes and seconds by taking remainders. For example,
		// 3,725,000 ms gives hour 1, minute 2 and second 5.
		long hour = milliSecondTime / (60 * 60 * 1000);
		long minute = (milliSecondTime - hour * 60 * 60 * 1000) / (60 * 1000);
		long second = (milliSecondTime - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000;

		if (second >= 60) {
			second = second % 60;
			minute += second / 60;
		}
		if (minute >= 60) {
			minute = minute % 60;
			hour += minute / 60;
		}
		// Each part is padded to at least two digits, so 1 becomes "01"; 100 or more hours print
		// all their digits.
		sh = (hour < 10 ? "0" : "") + String.valueOf(hour);
		sm = (minute < 10 ? "0" : "") + String.valueOf(minute);
		ss = (second < 10 ? "0" : "") + String.valueOf(second);
		return sh + "小时" + sm + "分钟" + ss + "\ufffd?";
	}
	
    /**
     * A negative daynum moves back; Calendar rolls months and years as needed.
     */
    public static Date addDay(Date date,int daynum){
    	Calendar calendar = Calendar.getInstance();  
        calendar.setTime(date);  
        calendar.add(Calendar.DATE, daynum);
        return calendar.getTime();
    }
    
    /**
     * Start of today, with all time fields zeroed in the default time zone.
     */
    public static Date getMorning(){
        Calendar c = Calendar.getInstance();   
        c.set(Calendar.HOUR_OF_DAY, 0);   
        c.set(Calendar.MINUTE, 0);   
        c.set(Calendar.SECOND, 0);   
        c.set(Calendar.MILLISECOND, 0); 
        return c.getTime(); 
    }
    
    /**
     * Moves n days first and then zeroes the time, giving the start of that day.
     */
    public static Date getMorningNextDate(int n){
        Calendar c = Calendar.getInstance();  
        c.add(Calendar.DATE, n); 
        c.set(Calendar.HOUR_OF_DAY, 0);   
        c.set(Calendar.MINUTE, 0);   
        c.set(Calendar.SECOND, 0);   
        c.set(Calendar.MILLISECOND, 0); 
        return c.getTime(); 
    }
    
    public static int daysBetween(Date smdate,Date bdate) throws ParseException
    {    
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        // Formatting and re-parsing with a day-only pattern drops the time of day. As a result,
        // 23:00 on one day and 01:00 on the next are 1 day apart.
        smdate=sdf.parse(sdf.format(smdate));  
        bdate=sdf.parse(sdf.format(bdate));  
        Calendar cal = Calendar.getInstance();    
        cal.setTime(smdate);    
        long time1 = cal.getTimeInMillis();                 
        cal.setTime(bdate);    
        long time2 = cal.getTimeInMillis();         
        // Rounded, so a day of 23 or 25 hours across a daylight-saving change still counts as one.
        long between_days=Math.round((time2-time1)/(1000.0*3600*24));  
            
       // The count is positive when bdate is later. Counts beyond the int range make parseInt
       // throw.
       return Integer.parseInt(String.valueOf(between_days));           
    }
    
    /**
     * Expects milliseconds; unlike getTimeAgo, there is no seconds conversion. A future timestamp
     * makes m negative, which falls into the first branch.
     */
    public static String toTime(long timestamp, boolean needTime) {   
    	
         long now = System.currentTimeMillis();   
         Date dtNow = new Date(now);  
         Date dt = new Date(timestamp);   
          
         long m = now - timestamp;   
          
         String r = "";   
          
         SimpleDateFormat spf = null;   
          
         if (m < 60 * 1000) {
             r = "刚刚";   
         }else if (m >= 60 * 1000 && m < 60 * 60 * 1000) {
        	 r = (long) Math.floor(m / (60 * 1000.0)) + "\u5206\u949f\ufffd?";
         }else if (m >= 60 * 60 * 1000 && m < 24 * 60 * 60 * 1000) {
        	 String tf = "HH:mm";
        	 // Compares only the day of the month. Within a gap of 1 to 24 hours, a different day
        	 // number can only mean yesterday.
        	 if (dtNow.getDate() == dt.getDate()) {
        		 // Hour bands: 0–5 early morning, 6–11 morning, 12–17 afternoon, 18–23 evening.
        		 // The Chinese words in the pattern print as-is, because SimpleDateFormat only
        		 // treats ASCII letters as pattern letters.
        		 if(dt.getHours() >= 0 && dt.getHours() < 6){
        			 tf = "凌晨HH:mm";
        		 }else if(dt.getHours() < 12){
        			 tf = "上午HH:mm";
        		 }else if(dt.getHours() < 18){
        			 tf = "下午HH:mm";
        		 }else{
        			 tf = "晚上HH:mm";
        		 }
        		 spf = new SimpleDateFormat(tf);
        		 r = spf.format(dt);
        	 }else{
        		 // Without needTime, a time from yesterday returns just the day-part label, with
        		 // no clock time.
        		 if(!needTime){
        			if(dt.getHours() >= 0 && dt.getHours() < 6){
           			 return "昨天凌晨";
           		    }else if(dt.getHours() < 12){
           			 return "昨天上午";
           		    }else if(dt.getHours() < 18){
           			 return "昨天下午";
           		    }else{
           			 return "昨天晚上";
           		    }
        		 }
        		 
        		 if(dt.getHours() >= 0 && dt.getHours() < 6){
        			 tf = "昨天 凌晨HH:mm";
        		 }else if(dt.getHours() < 12){
        			 tf = "昨天 上午HH:mm";
        		 }else if(dt.getHours() < 18){
        			 tf = "昨天 下午HH:mm";
        		 }else{
        			 tf = "昨天 晚上HH:mm";
        		 }
        		 spf = new SimpleDateFormat(tf);
        		 r = spf.format(dt);
        	 }
        	
         }else if (m >= 24 * 60 * 60 * 1000) {   
              
        	 String f = "MM\u6708dd\ufffd? HH:mm";  
        	 // For gaps of a day or more, the same-month and same-year branches choose the same
        	 // patterns: with the time, or without it when needTime is false. A time from another
        	 // year always uses the pattern that includes the year.
        	 if (dtNow.getMonth() == dt.getMonth() && dtNow.getYear() == dt.getYear()) {
        		 if(!needTime){
        			 f = "MM\u6708dd\ufffd?";  
        		 }
        	 }else if(dtNow.getYear() == dt.getYear()){
        		 if(!needTime){
        			 f = "MM\u6708dd\ufffd?";  
        		 }
        	 }else{
        		 f = "yyyy\u5e74MM\u6708dd\ufffd?";  
        	 }
            
             spf = new SimpleDateFormat(f);   
             r = spf.format(dt);   
         }   
          
         return r;
         
    } 
}
