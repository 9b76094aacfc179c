package com.dalvadex.pay.helper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Splits the addresses the pay page navigates to: the address without its query, and the query's
 * parameters.
 */
public final class UrlParser {

    private UrlParser() {
    }

    /** The address before '?' (and '#'); "" for null. */
    public static String getBaseUrl(String url) {
        if (url == null) {
            return "";
        }
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = url.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end);
    }

    /**
     * The query parameters in their order, URL-decoded (UTF-8; a '+' becomes a space). A value that
     * is not well encoded is kept as it is; a name without '=' has the value "".
     */
    public static Map<String, String> parseParams(String url) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (url == null) {
            return params;
        }
        int query = url.indexOf('?');
        if (query < 0) {
            return params;
        }
        String queryString = url.substring(query + 1);
        int fragment = queryString.indexOf('#');
        if (fragment >= 0) {
            queryString = queryString.substring(0, fragment);
        }
        for (String pair : queryString.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(name), decode(value));
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
