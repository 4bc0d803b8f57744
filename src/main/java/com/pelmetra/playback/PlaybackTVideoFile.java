/*
 * Mutable holder of start and end Calendars and a seconds count.
 */
package com.pelmetra.playback;

import java.util.Calendar;

public class PlaybackTVideoFile {
 public int seconds=0;
 public Calendar startTime;
 public Calendar endTime;
	
}
