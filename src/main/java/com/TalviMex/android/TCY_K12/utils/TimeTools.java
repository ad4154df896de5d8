/*
 * Formats a duration in milliseconds as a zero-padded hours:minutes:seconds string.
 */
package com.TalviMex.android.TCY_K12.utils;

public class TimeTools {

    /**
     * 将毫秒数转换成 时，分，秒
     *
     * @param time 毫秒
     * @return 时，分，秒
     */
    public static String getCountTimeByLong(long time) {
        // Integer division drops the milliseconds, so 1999 ms counts as 1 s. For 3,725,000 ms the
        // steps below give 1 hour, then 2 minutes from the remaining 125 s, then 5 s, producing
        // "01:02:05".
        int totalTime = (int) (time / 1000);//秒
        int hour = 0, minute = 0, second = 0;
        if (3600 <= totalTime) {
            hour = totalTime / 3600;
            totalTime = totalTime - 3600 * hour;
        }
        if (60 <= totalTime) {
            minute = totalTime / 60;
            totalTime = totalTime - 60 * minute;
        }
        if (0 <= totalTime) {
            second = totalTime;
        }
        StringBuilder sb = new StringBuilder();
        // Hours are padded to two digits but never capped, so 100 hours prints as "100:00:00". A
        // negative input skips every branch and prints "00:00:00".
        if(hour<10){
            sb.append("0").append(hour).append(":");
        }else{
            sb.append(hour).append(":");
        }
        if(minute<10){
            sb.append("0").append(minute).append(":");
        }else{
            sb.append(minute).append(":");
        }
        if(second<10){
            sb.append("0").append(second);
        }else{
            sb.append(second);
        }
        return sb.toString();
    }
}
