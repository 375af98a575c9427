/*
 * Delegates date parsing to DateUtil, with the same exception behaviour.
 */
package com.mycompany.iread.util;

import java.util.Date;

public class CommonUtil {

	public static Date stringToDateFormat(String date, String pattern) {
		return DateUtil.stringToDateFormat(date, pattern);
	}
}
