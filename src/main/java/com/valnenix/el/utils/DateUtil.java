/*
 * Helpers for yyyy-MM-dd date strings: getWeek names a date's weekday in Chinese, and compareDate
 * orders two dates by plain string comparison. No state is kept, so getInstence simply returns a
 * new object.
 */
package com.valnenix.el.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 时间工具类
 */
public class DateUtil {

	public static DateUtil getInstence() {
		return new DateUtil();
	}

	/**
	 * 根据日期算出星期
	 */
	public String getWeek(String pTime) {
		String Week = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			// On a parse failure the calendar keeps the current time, giving today's weekday.
			c.setTime(format.parse(pTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int wek = c.get(Calendar.DAY_OF_WEEK);

		switch (wek) {
		case 1:
			Week += "星期日";
			break;
		case 2:
			Week += "星期一";
			break;
		case 3:
			Week += "星期二";
			break;
		case 4:
			Week += "星期三";
			break;
		case 5:
			Week += "星期四";
			break;
		case 6:
			Week += "星期五";
			break;
		case 7:
			Week += "星期六";
			break;
		}
		return Week;
	}

	/**
	 * 
	 * 判断两个日期大小 text1 > text2 返回ture; else false;
	 * 
	 * @param text1
	 * @param text2
	 * @return boolean
	 */
	public boolean compareDate(String text1, String text2) {

		boolean flag = false;
		// Text order equals date order only for zero-padded strings of the same form, e.g.
		// "2020-01-10" vs "2020-01-02" gives true.
		int result = text1.compareTo(text2);
		if (result > 0) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

}
