/*
 * An empty class with no fields or methods to use.
 */
package com.renberex.demo.utils.x5utils;

public class X5WebViewDataBase {

}
