/*
 * Builds date and time strings from the device clock using shared static SimpleDateFormat patterns
 * in the default locale and time zone, and converts upload timestamps from one pattern to another.
 * Later days are computed by adding whole 24-hour spans of milliseconds, not calendar days.
 */
package com.telmenix.wash.helper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期类
 * 
 */
public class DateHelper {
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static SimpleDateFormat uploadDateFormat = new SimpleDateFormat("yyyy.MM.dd  HH:mm");
	static SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
	static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy.MM.dd");
	static SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");

	/**
	 * 获取当前时间("yyyy-MM-dd HH:mm:ss")
	 */
	public static String getCurrentDate() {
		return  dateTimeFormat.format(new Date());
	}
	
	/**
	 * 获取今天日期("yyyy.MM.dd");
	 */
	public static String getTodayDate() {
		Date mDate = new Date(System.currentTimeMillis());	
		return dayFormat.format(mDate);
	}
	
	/**
	 * 获取明天日期("yyyy.MM.dd");
	 */
	public static String getTomorrowDate() {
		// A day is 1000*60*60*24 = 86,400,000 ms. Even three days, 259,200,000, fits in int before
		// being added to the long clock value.
		Date mDate = new Date(System.currentTimeMillis() + 1000 * 60 * 60 * 24);	
		return dayFormat.format(mDate);
	}
	
	
    /**
	 * 获取后天日期("yyyy.MM.dd");
	 */
	public static String getOneAfterTomorrowDate() {
		Date mDate = new Date(System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 2);	
		return dayFormat.format(mDate);
	}
	
    /**
	 * 获取大后天日期("yyyy.MM.dd");
	 */
	public static String getTwoAfterTomorrowDate() {
		Date mDate = new Date(System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 3);	
		return dayFormat.format(mDate);
	}

	/**
	 * 格式化上传时间，解析失败时返回null
	 */
	public static String getUploadDate(String updateDate) {
		String dateTemp = null;
		try {
			// Input must match "yyyy.MM.dd  HH:mm" with two spaces; the output uses "yyyy-MM-dd
			// HH:mm:ss" with seconds always 00. Any exception from parsing leaves dateTemp null.
			Date uploadDate = uploadDateFormat.parse(updateDate);
			dateTemp = dateTimeFormat.format(uploadDate);
		} catch (Exception e) {

		}
		return dateTemp;
	}

	/**
	 * 获取当前小时
	 */
	public static int getCurrentHour() {
		// "HH" yields 00–23, so the result ranges 0–23; getCurrentMM likewise returns 0–59.
		return Integer.parseInt(hourFormat.format(new Date()));
	}

	/**
	 * 获取当前分钟
	 */
	public static int getCurrentMM() {
		return Integer.parseInt(minuteFormat.format(new Date()));
	}

}
