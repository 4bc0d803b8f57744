/*
 * Time spans in seconds; WHEEL_TIME_UNITS offers one day and two hours, and the mutable static
 * wheelIndex, starting at 0, picks among them.
 */
package com.pelmetra.playback;

public class PlaybackWheelConfig {
	public static final int SECONDS_OF_HOUR = 3600;
	public static final int SECONDS_OF_DAY = 86400;
	public static final int SECONDS_OF_MINUTE = 60;
	public static final int ITEM_TIME_UNIT_SECOND = 2*SECONDS_OF_MINUTE;
	public static final int ITEM_TIME_UNIT_MINUTE = 2*SECONDS_OF_HOUR;
	public static final int ITEM_TIME_UNIT_HOUR = SECONDS_OF_DAY;
	public static final int ITEM_TIME_UNIT_CALENDAR = 10*SECONDS_OF_HOUR;
	public static final int ITEM_TIME_UNIT_DAY = 6*SECONDS_OF_DAY;
	
	public static final int[] WHEEL_TIME_UNITS = { 
		SECONDS_OF_DAY,
		ITEM_TIME_UNIT_MINUTE,
	};
	public static int wheelIndex = 0;
}
