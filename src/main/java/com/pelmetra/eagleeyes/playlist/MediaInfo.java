package com.pelmetra.eagleeyes.playlist;

import java.util.Comparator;

/**
 * One file of the media folder.
 */
public class MediaInfo {

	/**
	 * Newest first.
	 */
	public static final Comparator<MediaInfo> COMPARE_BY_MOD_TIME = new Comparator<MediaInfo>() {
		@Override
		public int compare(MediaInfo a, MediaInfo b) {
			return Long.compare(b.lastModifiedTime, a.lastModifiedTime);
		}
	};

	public String fileName;
	public long lastModifiedTime;
	// length of a video in ms
	public long durationTime;
	// 1 = image, 2 = video
	public int type;
}
