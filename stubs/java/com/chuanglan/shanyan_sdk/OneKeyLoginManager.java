/*
 * Stand-in for the Shanyan (chuanglan) one-click phone login SDK (not served by a package
 * registry), written for this project from its caller (ShanyanApi).
 *
 * What it does, answering on the main looper:
 * - init(context, appId, listener): 1022 once an app id is given; 1023 for an empty one.
 * - getPhoneInfo(listener): the phone number of this device's SIM, masked, with its carrier:
 *   1022 and {"telecom":"CMCC|CUCC|CTCC","number":"138****1234","protocolName","protocolUrl"}.
 *   The stand-in holds the SIM number: a mainland mobile number generated once for the device
 *   and kept in the app's SharedPreferences; the carrier follows from its prefix, and the terms
 *   link points at that carrier's site. 1023 before init.
 * - loginAuth(listener): 1000 and {"token":"sy-<SIM number>-<random>"}: a new one-time token
 *   for each call that carries the number (as the carrier's gateway would vouch for it), which
 *   the project's account server turns into that phone's account with its "flashlogin" action. 1023 before init. It shows nothing (the project's own page asks for consent).
 * Nothing here is settable by tests.
 */
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class OneKeyLoginManager {

    private static final String TAG = "ShanyanStandIn";
    private static final String PREFS = "shanyan_standin";
    private static final int CODE_INIT_OK = 1022;
    private static final int CODE_PHONE_INFO_OK = 1022;
    private static final int CODE_TOKEN_OK = 1000;
    private static final int CODE_FAILED = 1023;

    private static final String[] CMCC = {"134", "135", "136", "137", "138", "139", "147", "150", "151",
            "152", "157", "158", "159", "178", "182", "183", "184", "187", "188", "198"};
    private static final String[] CUCC = {"130", "131", "132", "145", "155", "156", "166", "175", "176",
            "185", "186"};
    private static final String[] CTCC = {"133", "149", "153", "173", "177", "180", "181", "189", "199"};

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile Context context;
    private volatile boolean debug;

    private OneKeyLoginManager() {
    }

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void init(Context context, String appId, final InitListener listener) {
        final boolean ok = context != null && appId != null && !appId.isEmpty();
        if (ok) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        final String result = status(ok ? CODE_INIT_OK : CODE_FAILED, ok ? "初始化成功" : "appId 为空");
        main.post(new Runnable() {
            @Override
            public void run() {
                log("init: " + result);
                listener.getInitStatus(ok ? CODE_INIT_OK : CODE_FAILED, result);
            }
        });
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        final Context ctx = context;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ctx == null) {
                    listener.getPhoneInfoStatus(CODE_FAILED, status(CODE_FAILED, "未初始化"));
                    return;
                }
                String number = simNumber(ctx);
                String carrier = carrierOf(number);
                JSONObject info = new JSONObject();
                try {
                    info.put("telecom", carrier);
                    info.put("number", number.substring(0, 3) + "****" + number.substring(7));
                    info.put("protocolName", protocolName(carrier));
                    info.put("protocolUrl", protocolUrl(carrier));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                log("getPhoneInfo: " + info);
                listener.getPhoneInfoStatus(CODE_PHONE_INFO_OK, info.toString());
            }
        });
    }

    public void loginAuth(final LoginAuthListener listener) {
        final Context ctx = context;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ctx == null) {
                    listener.getLoginTokenStatus(CODE_FAILED, status(CODE_FAILED, "未初始化"));
                    return;
                }
                JSONObject result = new JSONObject();
                try {
                    result.put("token", "sy-" + simNumber(ctx) + "-" + randomHex(16));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                log("loginAuth: token issued");
                listener.getLoginTokenStatus(CODE_TOKEN_OK, result.toString());
            }
        });
    }

    private static synchronized String simNumber(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String number = prefs.getString("number", null);
        if (number == null) {
            String[][] carriers = {CMCC, CUCC, CTCC};
            String[] prefixes = carriers[RANDOM.nextInt(carriers.length)];
            StringBuilder sb = new StringBuilder(prefixes[RANDOM.nextInt(prefixes.length)]);
            while (sb.length() < 11) {
                sb.append(RANDOM.nextInt(10));
            }
            number = sb.toString();
            prefs.edit().putString("number", number).commit();
        }
        return number;
    }

    private static String carrierOf(String number) {
        String prefix = number.substring(0, 3);
        for (String p : CUCC) {
            if (p.equals(prefix)) {
                return "CUCC";
            }
        }
        for (String p : CTCC) {
            if (p.equals(prefix)) {
                return "CTCC";
            }
        }
        return "CMCC";
    }

    private static String protocolName(String carrier) {
        switch (carrier) {
            case "CUCC":
                return "中国联通认证服务协议";
            case "CTCC":
                return "中国电信认证服务协议";
            default:
                return "中国移动认证服务协议";
        }
    }

    private static String protocolUrl(String carrier) {
        switch (carrier) {
            case "CUCC":
                return "https://www.10010.com/";
            case "CTCC":
                return "https://www.189.cn/";
            default:
                return "https://www.10086.cn/";
        }
    }

    private static String status(int code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    private void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    private static String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        StringBuilder sb = new StringBuilder(bytes * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
