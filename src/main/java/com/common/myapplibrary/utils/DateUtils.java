package com.common.myapplibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Differences between a "yyyy-MM-dd HH:mm:ss" date (or "yyyy-MM-dd") and a time in millis.
 */
public class DateUtils {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * The time between dateTime and nowMillis, either way round, as "X天X小时X分钟" (days and hours
     * left out while zero); "" when dateTime cannot be read.
     */
    public static String timeSubtractToString(String dateTime, long nowMillis) {
        Date date = parse(dateTime);
        if (date == null) {
            return "";
        }
        long diff = Math.abs(date.getTime() - nowMillis);
        long days = diff / DAY;
        long hours = diff % DAY / HOUR;
        long minutes = diff % HOUR / MINUTE;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        if (days > 0 || hours > 0) {
            sb.append(hours).append("小时");
        }
        sb.append(minutes).append("分钟");
        return sb.toString();
    }

    /**
     * Whole days from dateTime to nowMillis (negative when dateTime is later); 0 when dateTime
     * cannot be read.
     */
    public static int timeSubtract(String dateTime, long nowMillis) {
        Date date = parse(dateTime);
        if (date == null) {
            return 0;
        }
        return (int) ((nowMillis - date.getTime()) / DAY);
    }

    private static Date parse(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
                format.setLenient(false);
                return format.parse(dateTime.trim());
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }
}
