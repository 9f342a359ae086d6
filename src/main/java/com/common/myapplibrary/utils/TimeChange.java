package com.common.myapplibrary.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeChange {
    /**
     * Millis formatted by pattern, e.g. ("yyyy-MM").
     */
    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * The date formatted by pattern; "" for null.
     */
    public static String getFormatTime(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * An audio duration in millis as seconds, e.g. 5400 gives 5" and 65000 gives 1'05".
     */
    public static String setTime(long durationMillis) {
        long seconds = Math.max(durationMillis, 0) / 1000;
        if (seconds < 60) {
            return seconds + "\"";
        }
        return String.format(Locale.US, "%d'%02d\"", seconds / 60, seconds % 60);
    }
}
