package com.telmenix.wash.helper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期类
 * 
 */
public class DateHelper {
	static SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
	static SimpleDateFormat date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static SimpleDateFormat date2 = new SimpleDateFormat("yyyy.MM.dd  HH:mm");
	static SimpleDateFormat date3 = new SimpleDateFormat("HH");
	static SimpleDateFormat date4 = new SimpleDateFormat("yyyy.MM.dd");
	static SimpleDateFormat date5 = new SimpleDateFormat("mm");

	/**
	 * 获取当前时间("yyyy-MM-dd HH:mm:ss")
	 */
	public static String getCurrentDate() {
		return  date1.format(new Date());
	}
	
	/**
	 * 获取今天日期("yyyy.MM.dd");
	 */
	public static String getTodayDate() {
		Date mDate = new Date(System.currentTimeMillis());	
		return date4.format(mDate);
	}
	
	/**
	 * 获取明天日期("yyyy.MM.dd");
	 */
	public static String getTomorrowDate() {
		Date mDate = new Date(System.currentTimeMillis() + 1000 * 60 * 60 * 24);	
		return date4.format(mDate);
	}
	
	
    /**
	 * 获取后天日期("yyyy.MM.dd");
	 */
	public static String getOneAfterTomorrowDate() {
		Date mDate = new Date(System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 2);	
		return date4.format(mDate);
	}
	
    /**
	 * 获取大后天日期("yyyy.MM.dd");
	 */
	public static String getTwoAfterTomorrowDate() {
		Date mDate = new Date(System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 3);	
		return date4.format(mDate);
	}

	/**
	 * 格式化上传时间，解析失败时返回null
	 */
	public static String getUploadDate(String updateDate) {
		String dateTemp = null;
		try {
			Date cretemDate = date2.parse(updateDate);
			dateTemp = date1.format(cretemDate);
		} catch (Exception e) {

		}
		return dateTemp;
	}

	/**
	 * 获取当前小时
	 */
	public static int getCurrentHour() {
		return Integer.parseInt(date3.format(new Date()));
	}

	/**
	 * 获取当前分钟
	 */
	public static int getCurrentMM() {
		String date = date5.format(new Date());
		return Integer.parseInt(date);
	}

}
