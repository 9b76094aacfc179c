package com.renberex.demo.utils.x5utils;

/**
 * @类描述:   抽象接口，用来在调用的时候使用
 */

public interface WebViewJavaScriptFunction {
    /**
     * 用于与JS交互接口
     * @param tag 传递code消息
     */
    public void onJsFunctionCalled(String tag);
}
