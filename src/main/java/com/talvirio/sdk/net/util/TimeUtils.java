/*
 * Converts H:M:S strings to seconds and compares millisecond timestamps with the current time,
 * both as a period and by calendar day in the default time zone.
 */
package com.talvirio.sdk.net.util;

import java.sql.Date;
import java.util.Calendar;

public class TimeUtils {

    /**
     * 01:30:15 gives 3600 + 1800 + 15 = 5415. A string with no colon, or without exactly three
     * parts, throws Exception; a non-numeric part throws NumberFormatException.
     */
    public static long parseTimeToSeconds(String time) throws Exception {
        if(!time.contains(":")) {
            throw new Exception("The time param of this method is formal error!");
        }

        String[] parts = time.split(":");

        LogUtils.error("TimeUtils", "split");
        if(parts.length != 3) {
            throw new Exception("The time param of this method is formal error!");
        }

        long seconds = 0L;
        seconds += Long.valueOf(parts[0]).longValue() * 60L * 60L;
        seconds += Long.valueOf(parts[1]).longValue() * 60L;
        seconds += Long.valueOf(parts[2]).longValue();
        return seconds;
    }

    /**
     * True only when the timestamp is in the past and less than the period ago: 30 s ago with a 60
     * s period gives 30000 < 60000, so true, while a future time gives false.
     */
    public static boolean isInPeriod(long lastTimeMillis, long periodSeconds) {
        long diff = System.currentTimeMillis() - lastTimeMillis;
        LogUtils.error("DateUtils", "isInPeriodTime---diff:"+diff/1000);
        return diff > 0L && diff < periodSeconds * 1000L;
    }

    /*
     * Returns true if the given time falls on a day before today
     * */
    public static boolean isBeforeToday(Long timeMillis){
        Calendar  today = Calendar.getInstance();
        today.setTime(new Date(System.currentTimeMillis()));

        Calendar time = Calendar.getInstance();
        time.setTime(new Date(timeMillis));

        // An earlier year counts as before today; in the same year the day of the year decides,
        // and a later year gives false.
        if (time.get(Calendar.YEAR) < today.get(Calendar.YEAR))return true;

        if (time.get(Calendar.YEAR) == today.get(Calendar.YEAR)){
            int todayOfYear  =today.get(Calendar.DAY_OF_YEAR);
            int timeOfYear  =time.get(Calendar.DAY_OF_YEAR);
            int diffDays = timeOfYear-todayOfYear;
            if (diffDays >= 0)return false;
            else return true;
        }
        return false;
    }
}
