/*
 * Declares only a base URL constant, taken from NetResource, and no request methods.
 */
package com.renberex.demo.sdw.net;

/**
 * 平台接口
 */

public interface GameListApis {

    String HOST = NetResource.GameListApisUrl;

}
