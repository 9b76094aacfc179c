/*
 * Checked exception that carries only a message string.
 */
package com.renberex.demo.sdw.net;

/**
 * 接口异常
 */

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
