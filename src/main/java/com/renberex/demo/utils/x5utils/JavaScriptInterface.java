package com.renberex.demo.utils.x5utils;

import java.lang.annotation.Documented;

/**
 * @类描述:  用于JS与android交互
 */


@Documented
public @interface JavaScriptInterface {


}
