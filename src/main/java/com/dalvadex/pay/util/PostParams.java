package com.dalvadex.pay.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The form a pay page is opened with by POST (DialogPay.payWithParams).
 */
public class PostParams {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public PostParams(Map<String, String> params) {
        this.params.putAll(params);
    }

    /** The form body: name=value pairs joined by '&', URL-encoded (UTF-8). */
    public String getPostData() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                if (entry.getValue() != null) {
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
