/*
 * Static base addresses for the network interfaces and pages. Each Apis base URL ends with a slash
 * as Retrofit requires; PlayGameUrl ends with a query separator for appended parameters and,
 * unlike the others, is not final.
 */
package com.renberex.demo.sdw.net;

public class NetResource {

    public static String PlayGameUrl = "http://www.flashplay.example/mobile/games.html?";

    public static final String ImageUploadUrl = "http://upimg.newsportal.example/pltimgup";

    public static final String SttcShandwApisUrl = "http://sttc.flashplay.example/";

    public static final String FlashPlayApisUrl = "https://auth.flashplay.example/";

    public static final String KDListApisUrl = "https://news-app.newsportal.example/";

    public static final String GameListApisUrl = "https://platform.flashplay.example/";
}
