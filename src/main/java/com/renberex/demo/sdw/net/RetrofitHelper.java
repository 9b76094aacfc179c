/*
 * Builds and caches the Retrofit client for the login check API. getFlashPlayApi reads the host
 * from the app's manifest meta-data on each call and falls back to FlashPlayApis.HOST. It rebuilds
 * the client only when that host differs from the cached one, so both static fields change
 * together under the class lock. Responses are parsed with Gson and returned through RxJava call
 * adapters.
 */
package com.renberex.demo.sdw.net;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.renberex.demo.App;
import com.renberex.demo.utils.LOG;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求：Retrofit（Gson解析，返回RxJava的Observable）
 */
public class RetrofitHelper {
    private static final String TAG = "RetrofitHelper";

    /**
     * manifest的meta-data里登录校验服务器的地址；没有配置时用FlashPlayApis.HOST
     */
    public static final String LOGIN_CHECK_HOST_KEY = "sdw_loginCheckHost";

    /**
     * One value covers connect, read and write, so each phase of a call can wait up to 15 seconds.
     */
    private static final int TIMEOUT_SECONDS = 15;

    /**
     * Cached API and the host it was built for; they are read and written only inside the
     * synchronized getter.
     */
    private static FlashPlayApis flashPlayApi;
    private static String flashPlayHost;

    /**
     * 登录校验接口。地址变了（换了配置）时重新创建。
     */
    public static synchronized FlashPlayApis getFlashPlayApi() {
        String host = getLoginCheckHost();
        // Rebuilds when the host read now differs from the cached one, for example when
        // App.getInstance() was null on an earlier call and the fallback host was used.
        if (flashPlayApi == null || !host.equals(flashPlayHost)) {
            LOG.logI(TAG, "FlashPlayApis.host=" + host);
            flashPlayApi = createRetrofit(host).create(FlashPlayApis.class);
            flashPlayHost = host;
        }
        return flashPlayApi;
    }

    private static Retrofit createRetrofit(String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * 读meta-data sdw_loginCheckHost（结尾补"/"），读不到时为FlashPlayApis.HOST
     */
    private static String getLoginCheckHost() {
        App app = App.getInstance();
        if (app != null) {
            try {
                ApplicationInfo info = app.getPackageManager().getApplicationInfo(
                        app.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    String host = info.metaData.getString(LOGIN_CHECK_HOST_KEY);
                    if (!TextUtils.isEmpty(host)) {
                        // Retrofit requires a base URL ending in "/", so a configured value ending
                        // in api becomes api/.
                        return host.endsWith("/") ? host : host + "/";
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                LOG.logW(TAG, "getLoginCheckHost：" + e.toString());
            }
        }
        return FlashPlayApis.HOST;
    }
}
