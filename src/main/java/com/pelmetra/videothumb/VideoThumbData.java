/*
 * Keeps one static map from seek second to thumbnail file path, shared by every caller in the
 * process.
 */
package com.pelmetra.videothumb;

import java.util.HashMap;

public class VideoThumbData {
    private static HashMap<Integer, String> videoThumbPath = new HashMap<>();

    public static void clearVideoThumbData() {
        videoThumbPath.clear();
    }

    public static void putVideoThumbPath(int seekTimeSec, String currentPhotoPath) {
        // Null or empty paths are dropped, which leaves any earlier path for that second in place.
        if (currentPhotoPath == null || currentPhotoPath.isEmpty())
            return;
        videoThumbPath.put(seekTimeSec, currentPhotoPath);
    }

    public static String getVideoThumbPath(int seekTimeSec) {
        String path = videoThumbPath.get(seekTimeSec);
        if (path != null)
            return path;
        else
            return "";
    }

    public int getVideoThumbCount() {
        return videoThumbPath.size();
    }

}
