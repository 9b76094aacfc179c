/*
 * Wraps android.util.Log so each level prints only when both a master flag and that level's flag
 * are set. setShowLog turns all five flags on or off together, and since they start false nothing
 * prints until setShowLog(true) is called. Every method replaces a null message with the text
 * null, and logTime reports seconds elapsed since its own first call made while logging was on.
 */
package com.renberex.demo.utils;

import android.util.Log;

public class LOG {
    private static boolean isLog = false;
    private static boolean isLogI = false;
    private static boolean isLogD = false;
    private static boolean isLogW = false;
    private static boolean isLogE = false;
    private static long start_up_time = 0;

    public static boolean state = false;

    /**
     * The parameter shadows the public static field of the same name, so calling this leaves that
     * field unchanged.
     */
    public static void setShowLog(boolean state) {
        if (state) {
            isLog = true;
            isLogI = true;
            isLogD = true;
            isLogW = true;
            isLogE = true;
        } else {
            isLog = false;
            isLogI = false;
            isLogD = false;
            isLogW = false;
            isLogE = false;
        }
    }

    public static void logI(String tag, String msg) {
        if (null == msg) {
            msg = "null";
        }
        if (isLog && isLogI) {
            Log.i(tag, msg);
        }

    }

    public static void logD(String tag, String msg) {
        if (null == msg) {
            msg = "null";
        }
        if (isLog && isLogD)
                Log.d(tag, msg);
    }

    public static void logW(String tag, String msg) {
        if (null == msg) {
            msg = "null";
        }
        if (isLog && isLogW)
                Log.w(tag, msg);
    }

    public static void logE(String tag, String msg) {
        if (null == msg) {
            msg = "null";
        }
        if (isLog && isLogE)
                Log.e(tag, msg);
    }


    /**
     * The three-argument variants put classmethod and a space before the message, for example
     * Foo.bar ready.
     */
    public static void logI(String tag, String msg, String classmethod) {
        if (null == msg) {
            msg = "null";
        }
        if (isLog && isLogI) {
            Log.i(tag, classmethod + " " + msg);
        }
    }

    public static void logD(String tag, String msg, String classmethod) {
        if (null == msg) {
            msg = "null";
        }
        if (isLog && isLogD) {
            Log.d(tag, classmethod + " " + msg);
        }
    }

    public static void logW(String tag, String msg, String classmethod) {
        if (null == msg) {
            msg = "null";
        }
        if (isLog && isLogW) {
            Log.w(tag, classmethod + " " + msg);
        }

    }

    public static void logE(String tag, String msg, String classmethod) {
        if (null == msg) {
            msg = "null";
        }
        if (isLog && isLogE) {
            Log.e(tag, classmethod + " " + msg);

        }

    }

    /**
     * 打印时间点，可以找到哪个地方耗时较长
     */
    public static void logTime(String tag, String str) {
        if (isLog) {
            if (null == str) {
                str = "null";
            }
            // The first call made while logging is on fixes the reference point, so that call
            // prints 0.0.
            if (start_up_time == 0) {
                start_up_time = System.currentTimeMillis();
            }
            long cur_time = System.currentTimeMillis();
            // Always written at error level and gated only by the master flag; for example a call
            // 1500 ms after the first prints the text followed by ===1.5.
            Log.e(tag, str + "===" + ((float) ((cur_time - start_up_time) / 1000.0)));
        }
    }

}
