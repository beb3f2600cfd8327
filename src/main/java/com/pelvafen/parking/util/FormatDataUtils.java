/*
 * Formats epoch milliseconds with a caller's SimpleDateFormat pattern; formatDistance returns its
 * input unchanged.
 */
package com.pelvafen.parking.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatDataUtils {

	public static String timeLongToString(String pattern,long time){
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(new Date(time));
	}

	public static String formatDistance(String m){

		return m;
    }
}
