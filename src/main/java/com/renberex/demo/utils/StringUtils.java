/*
 * Two lenient conversions that do not throw on bad input: int parsing falls back to 0, and URL
 * decoding falls back to the input.
 */
package com.renberex.demo.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class StringUtils {
    private static final String TAG = "StringUtils";

    /**
     * 字符串转int，空值或不是整数时为0
     */
    public static int StringConvertToInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            // Trims first, so " 42 " gives 42; "4.2" or a value beyond the int range throws and
            // yields 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            LOG.logW(TAG, "StringConvertToInt：" + value);
            return 0;
        }
    }

    /**
     * URL解码（UTF-8）。null为""；不是合法编码时原样返回。
     */
    public static String StringURLDecoder(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            LOG.logW(TAG, "StringURLDecoder：" + e.toString());
            // On a malformed escape such as "%zz", the undecoded input is returned.
            return value;
        }
    }
}
