package com.prinorix.utils;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.util.Date;

public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * @return The time relative to now, e.g. "5 minutes ago"
     */
    public static String formatAsTimeAgo(long millis) {
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * @return The date and time of these epoch seconds, e.g. "March 5, 2024, 8:30 PM"
     */
    public static String getLongDateString(long epochSeconds) {
        return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(new Date(epochSeconds * 1000L));
    }
}
