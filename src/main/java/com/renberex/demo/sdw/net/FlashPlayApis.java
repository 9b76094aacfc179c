/*
 * Retrofit interface describing one login call whose result arrives as an RxJava Observable of
 * LoginReturnBean.
 */
package com.renberex.demo.sdw.net;

import com.renberex.demo.sdw.entity.LoginReturnBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 登录接口
 */

public interface FlashPlayApis {

    String HOST = NetResource.FlashPlayApisUrl;

    /**
     * GET to thdha under HOST with all nine arguments as query parameters; nothing is sent until
     * the Observable is subscribed.
     */
    @GET("thdha")
    Observable<LoginReturnBean> getLoginResult(
            @Query("channel") int channel,
            @Query("account") String account,
            @Query("accountid") String accountid,
            @Query("guestid") String guestid,
            @Query("logintype") String logintype,
            @Query("mobileinfo") String mobileinfo,
            @Query("token") String token,
            @Query("timestamp") String timestamp,
            @Query("sign") String sign
    );


}
