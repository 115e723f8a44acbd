/*
 * Converts between epoch milliseconds and LXT time, an int count of seconds from the LXT epoch,
 * and formats LXT values as local date-time text.
 */
package com.altaza.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * LXT时间：自2000-01-01T00:00:00Z起的秒数（int）
 */
public class Timestamp {

	/**
	 * LXT起点的标准时间（毫秒）
	 */
	private static final long LXT_EPOCH = 946684800000L;

	public static int toLxtTime(long millis) {
		// Integer division truncates toward zero, so any part below a second is dropped.
		return (int) ((millis - LXT_EPOCH) / 1000);
	}

	public static long toStandardTime(int lxt) {
		return LXT_EPOCH + lxt * 1000L;
	}

	public static String getTime(int lxt) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(toStandardTime(lxt)));
	}
}
