/*
 * Builds the query string of the cashier address from a PayInfo. buildParams calls append once for
 * each of the thirteen fields, in a fixed order that becomes the order of the query. append puts
 * '&' between pairs and URL-encodes each value as UTF-8.
 */
package com.dalvadex.pay.params;

import com.dalvadex.pay.entities.PayInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Turns an order into the query of the cashier address: every PayInfo value under its own name,
 * URL-encoded (UTF-8); a missing value is sent empty.
 */
public final class PayParamsBuilder {

    private PayParamsBuilder() {
    }

    /**
     * The order of the appends is the order of the pairs. For example, appId 7 and areaId "s 1"
     * start the result as appId=7&areaId=s+1, because URLEncoder turns a space into '+'.
     */
    public static String buildParams(PayInfo info) {
        StringBuilder sb = new StringBuilder();
        append(sb, "appId", String.valueOf(info.getAppId()));
        append(sb, "areaId", info.getAreaId());
        append(sb, "userId", info.getUserId());
        append(sb, "roleId", info.getRoleId());
        append(sb, "price", info.getPrice());
        append(sb, "proId", info.getProId());
        append(sb, "proName", info.getProName());
        append(sb, "memo", info.getMemo());
        append(sb, "mainChannel", String.valueOf(info.getMainChannel()));
        append(sb, "secoChannel", String.valueOf(info.getSecoChannel()));
        append(sb, "currency", info.getCurrency());
        append(sb, "region", info.getRegion());
        append(sb, "remark", info.getRemark());
        return sb.toString();
    }

    private static void append(StringBuilder sb, String name, String value) {
        // The builder is empty only before the first pair, so no '&' leads the query, even when
        // the first value itself is empty.
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(name).append('=');
        if (value != null) {
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported
                throw new IllegalStateException(e);
            }
        }
    }
}
