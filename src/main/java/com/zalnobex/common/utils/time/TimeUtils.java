/*
 * Static helpers that turn second counts into clock or hour-minute text, format the current or a
 * given millisecond time with SimpleDateFormat patterns, parse text back to Date or epoch
 * milliseconds, and render the gap between two times as day/hour/minute/second text. The long,
 * string and Date converters all funnel through dateToString and stringToDate, which build a new
 * formatter per call. getRemainTime alone reads the shared pattern field, cloning it each time.
 * Apart from reading the system clock, calls keep no state between them.
 */
package com.zalnobex.common.utils.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
	
	/**
	 * Shared "yyyy-MM-dd HH:mm:ss" pattern; getRemainTime clones it for each use rather than
	 * parsing with it directly.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * 根据秒数转成字符串时间
	 * @param secondes 秒数
	 */
	public static String getStrTimeFromSeconde(int secondes) {
		// Each field is zero-padded to two digits by hand. Under an hour the result is mm:ss, e.g.
		// 75 gives fen 1, miao 15, so "01:15". From 3600 up it is hh:mm:ss, e.g. 3725 gives
		// "01:02:05"; hours of 100 or more print with all their digits.
		if(secondes<10){
			return "00:0"+secondes;
		}else if(secondes<60){
			return "00:"+secondes;
		}else if(secondes<3600){
			int fen = secondes / 60;
			int miao = secondes - fen*60;
			if(fen<10){
				if(miao<10){
					return "0"+fen+":0"+miao;
				}else{
					return "0"+fen+":"+miao;
				}
			}else{
				if(miao<10){
					return fen+":0"+miao;
				}else{
					return fen+":"+miao;
				}
			}
		}else{
			// Whole hours first; the remainder then splits into minutes and seconds the same way
			// as the sub-hour branch.
			int xiaoshi = secondes / 3600;
			int yushu = secondes - xiaoshi*3600; // 取余
			int fen = yushu/60; // 分
			int miao = yushu - fen*60;
			if(xiaoshi<10){
				if(fen<10){
					if(miao<10){
						return "0"+xiaoshi+":0"+fen+":0"+miao;
					}else{
						return "0"+xiaoshi+":0"+fen+":"+miao;
					}
				}else{
					if(miao<10){
						return "0"+xiaoshi+":"+fen+":0"+miao;
					}else{
						return "0"+xiaoshi+":"+fen+":"+miao;
					}
				}
			}else{
				if(fen<10){
					if(miao<10){
						return xiaoshi+":0"+fen+":0"+miao;
					}else{
						return xiaoshi+":0"+fen+":"+miao;
					}
				}else{
					if(miao<10){
						return xiaoshi+":"+fen+":0"+miao;
					}else{
						return xiaoshi+":"+fen+":"+miao;
					}
				}
			}
		}
	}
		
	/**
	 * 获取当前时间 字符串 yyyy-MM-dd_HH:mm:ss
	 * @return String
	 */
	public static String getCurTime(){
		// An underscore, not a space, separates date from time in this stamp.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		return format.format(date);
	}
	/**
	 * 获取时间 字符串  HH:mm:ss
	 */
	public static String getTime(long time){
		
		// Only the time of day in the default time zone is kept; the date part of the millis is
		// dropped.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		
		return format.format(new Date(time));

	}
	
	/** 将秒转换为小时分钟字符串 */
	public static String change(int second) {
		int h = 0;
		int d = 0;
		int s = 0;
		// Example: 3725 gives temp 125, h 1, d 2, so "1小时2分钟". Exactly 3600 is not above 3600, so
		// it takes the else branch and gives "60分钟". Anything under 60 gives "0分钟". Seconds never
		// reach the returned text.
		int temp = second % 3600;
		if (second > 3600) {
			h = second / 3600;
			if (temp != 0) {
				if (temp > 60) {
					d = temp / 60;
					if (temp % 60 != 0) {
						s = temp % 60;
					}
				} else {
					s = temp;
				}
			}
		} else {
			d = second / 60;
			if (second % 60 != 0) {
				s = second % 60;
			}
		}
		if (h == 0) {
			return d + "分钟";
		} else {
			return h + "小时" + d + "分钟";
		}
	}
	
	public static String getCurrentDateTime(){
		// Fourteen digits with no separators, e.g. year through second run together.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		// 获取到的是系统的时间。年，月，日，时，分，秒
		String curTime = formatter.format(new Date());
		return curTime;

	}
	
	public static String getCurrentDate(){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		
		return format.format(new Date());
		
	}
	
	 /** 
     * long转换string 
     *  
     * @param formatType
     *            时间,格式如:yyyy-MM-dd 
     * @throws ParseException 
     */  
    public static String longToString(long currentTime, String formatType)  
            throws ParseException {  
        Date date = new Date(currentTime); // long类型转成Date类型  
        String strTime = dateToString(date, formatType); // date类型转成String  
        return strTime;  
    }  
   

    /** 
     * long转换Date 
     *  
     * @param currentTime 
     *            要转换的long类型的时间 
     * @param formatType 
     *            要转换的string类型的时间格式 
     * @throws ParseException 
     */  
    public static Date longToDate(long currentTime, String formatType)  
            throws ParseException {  
        // Formatting and reparsing drops every field the pattern lacks; with "yyyy-MM-dd" the
        // result is midnight of that day in the default zone.
        Date dateOld = new Date(currentTime); // 根据long类型的毫秒数生命一个date类型的时间  
        String sDateTime = dateToString(dateOld, formatType); // 把date类型的时间转换为string  
        Date date = stringToDate(sDateTime, formatType); // 把String类型转换为Date类型  
        return date;  
    } 
    
    /**
     * 将Long类型的时间转为Date
     * @param currentTime
     */
    public static Date longToDate(long currentTime){
    	return new Date(currentTime);
    }

    /** 
     * string转换long 
     *  
     * @param strTime 
     *            要转换的string类型的时间 
     * @param formatType 
     *            要转换的格式yyyy-MM-dd HH:mm:ss//yyyy年MM月dd日 HH时mm分ss秒 
     * @throws ParseException 
     */  
    public static long stringToLong(String strTime, String formatType)  
            throws ParseException {  
        Date date = stringToDate(strTime, formatType); // String类型转成date类型  
        return date.getTime(); // date类型转成long类型  
    }  
    

    /** 
     * string转换date 
     *  
     * @param strTime 
     *            要转换的string类型的时间 
     * @param formatType 
     *            要转换的格式yyyy-MM-dd HH:mm:ss//yyyy年MM月dd日 HH时mm分ss秒 
     * @throws ParseException 
     */  
    public static Date stringToDate(String strTime, String formatType)  
            throws ParseException {  
        // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
        // failing; ParseException is thrown only when the start of the text doesn't match the
        // pattern.
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);  
        Date date = null;  
        date = formatter.parse(strTime);  
        return date;  
    }
    
    /**
     * 将时间戳转换为时间串
     * @param prevDate  时间戳
     * @param strTime  格式
     */
    public static String secondTimetoString(String prevDate, String strTime) {
    	Date date;
    	String  time = "";
    	try {
    		// The input counts seconds, hence the ×1000. A non-numeric string throws
    		// NumberFormatException, which is not caught here.
    		long prevTime = Long.parseLong(prevDate)*1000;
    		Date d = new Date(prevTime);
			// Same format-then-parse round trip as longToDate; a ParseException leaves the result
			// as the empty string.
			date = stringToDate(dateToString(d, strTime), strTime);
			time = dateToString(date, strTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return  time;
	}

    /** 
     * date转换string 
     *  
     * @param date 
     *            要转换的date类型的时间 
     * @param formatType 
     *            要转换的格式yyyy-MM-dd HH:mm:ss//yyyy年MM月dd日 HH时mm分ss秒 
     */  
    public static String dateToString(Date date, String formatType) {  
        SimpleDateFormat sdf = new SimpleDateFormat(formatType);  
        return sdf.format(date);  
    }
    
	/*
	 * 将时间戳转为时间差代码
	 */
	public static String TimeReduce(long times) {
        //与当前时间做差值   
        long currentTmie = System.currentTimeMillis();
        // The input is in seconds. Math.abs makes past and future times give the same positive
        // gap; e.g. a gap of 90061 seconds prints "1天1时1分1秒".
        long timeReduce = Math.abs(times*1000 - currentTmie);
        String time = "";
        if(timeReduce<0){
        	return time;
        }
        //剩余天数
        long  day = timeReduce/(24 * 60 * 60 * 1000);
        //去掉整天后剩余的小时数
        long hour = (timeReduce - day * 24 * 60 * 60 * 1000)/(60 * 60 * 1000);
        //不足一小时的部分转化成分钟
        long minute = ((timeReduce%(60 * 60 * 1000))/(60 * 1000));
        //不足一分钟的部分转化成秒
        long second = ((timeReduce%(60 * 1000))/(1000));
        time = day+"天"+hour+"时"+minute+"分"+second+"秒";
        return time;
	}
    
    public static String getRemainTime(String startDateTime,String endDateTime){
		String remainTime = "0";
	
		// A null or empty bound skips parsing and returns "0".
		if(startDateTime != null && !startDateTime.equals("") && endDateTime != null && !endDateTime.equals("")){
			try {
				// A copy of the shared format for each call: a SimpleDateFormat can't parse on two
				// threads at once
				SimpleDateFormat format = (SimpleDateFormat) TimeUtils.format.clone();
				// End minus start; a gap of zero or less keeps the "0" result.
				long diff = format.parse(endDateTime).getTime() - format.parse(startDateTime).getTime();
				if(diff > 0){
					long day = diff/(24*3600*1000);
					long hour = diff % (24*3600*1000) / (3600*1000);
					long minite = diff % (24*3600*1000) % (3600*1000) / (60 *1000);
					// Repeating the day modulus changes nothing, since 60000 divides a day, so
					// this equals diff % 60000 / 1000. Example: diff 3,723,000 ms gives
					// "0天1时2分3秒".
					long second = diff % (24 * 3600 * 1000)  % (24 * 3600 * 1000) % (60 * 1000) / (1000);
			
					remainTime = day + "天" + hour + "时" + minite + "分" + second + "秒";
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return remainTime;
	}
}
