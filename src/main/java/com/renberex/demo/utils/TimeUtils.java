/*
 * Formats epoch-millisecond times as display strings with SimpleDateFormat, which uses the
 * device's default time zone and locale; a new formatter is made on each call.
 */
package com.renberex.demo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {


    /**
     * 获取游戏记录时间
     */
    public static String getGameRecordDateTime(long timeLong) {
        String gameDay = new SimpleDateFormat("yyyyMMdd").format(timeLong);
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        long time = System.currentTimeMillis() - timeLong;
        // Under ten minutes gives a minutes-ago label, truncated and raised to at least 1: 30
        // seconds ago gives 1, 7.5 minutes gives 7, and a future time also gives 1.
        if (time < 10 * 60 * 1000) {
            int min = (int) (time / (1000 * 60));
            LOG.logI("getGameRecordDateTime", min + "分钟前");
            if (min <= 0) {
                min = 1;
            }
            return min + "分钟前";
        } else {
            // Older times compare calendar days: the same day shows HH:mm, otherwise MM.dd without
            // the year.
            if (gameDay.equals(today)) {
                String t = new SimpleDateFormat("HH:mm").format(timeLong);
                LOG.logI("getGameRecordDateTime", "今天之内：" + t);
                return t;
            } else {
                String t = new SimpleDateFormat("MM.dd").format(timeLong);
                LOG.logI("getGameRecordDateTime", "一天前：" + t);
                return t;
            }

        }
    }

    public static String getFormatDate(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    public static String timeToFormatDate(String format,long time) {
        return new SimpleDateFormat(format).format(time);
    }

    public  static long getcurrentTimeSec(){
        // Integer division drops the leftover milliseconds.
        return System.currentTimeMillis()/1000;
    }

    public  static long getCurrentMillisecondSec(){
        return System.currentTimeMillis();
    }

}
