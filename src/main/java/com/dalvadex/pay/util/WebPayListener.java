package com.dalvadex.pay.util;

/**
 * Watches where the pay page goes (PayWebDialog's WebViewClient asks it for every address).
 */
public interface WebPayListener {

    /** True when the address was taken care of here and the page must not load it. */
    boolean handleUrl(String url);
}
