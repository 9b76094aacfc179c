/*
 * Drives WeChat sign-in and account linking for the SDK through one shared singleton. init() reads
 * the WeChat app id and channel id from the framework config and registers the API. login() then
 * either sends a SendAuth request to the installed WeChat app or, when the app is missing, fetches
 * a ticket from the login server, signs it with SHA-1 and starts a QR-code authorisation whose
 * result arrives in oauthListener. onCallbackCreate and onCallbackNewIntent hand the app's intents
 * to the SDK, and checkResp waits 1.5 seconds on the main loop before handleResp sends sign-in
 * codes to LoginManager. All paths share mActivity, the two listeners, the linking flag and the QR
 * dialog and bitmap fields, so link() replaces login() when the code should bind an account rather
 * than sign in.
 */
package com.dalvadex.login.channel.wechat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dalvadex.login.common.entities.LoginReturn;
import com.dh.platform.utils.AnalysisUtils;
import com.dh.server.DHUrl;
import com.dalvadex.common.ui.widget.LoadingDialog;
import com.dalvadex.login.account.LoginManager;
import com.dalvadex.login.common.listener.LinkListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.pay.util.PayWebDialog;
import com.dalvadex.sdk.DALVADEXPlatform;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one sign-in at a time: each new login() or link() replaces the activity and
 * listeners that later answers report to.
 */
public class WechatApi {

    /**
     * Created eagerly when the class loads, so every caller shares this one object and all its
     * fields.
     */
    private static WechatApi instance = new WechatApi();

    /**
     * Built by init() when an app id is configured, or lazily by login(); while it is null,
     * handleIntent ignores intents.
     */
    private IWXAPI wxApi;

    private String appId;
    /**
     * Sent to the server with each auth code; read from wechat_channelId, with a default of 1127
     * when the key is absent.
     */
    int channelId;
    /**
     * True only after init() found a non-empty wechat_appId.
     */
    private boolean inited = false;
    /**
     * Set while checkResp waits to handle a response, so repeats arriving in that 1.5-second
     * window are dropped; cleared by the delayed task and by onDestroy().
     */
    private boolean requestPending = false;
    /**
     * When true, auth results bind the new WeChat account to the last saved login instead of
     * signing in; login() clears it and link() raises it.
     */
    private boolean linking = false;

    private WechatApi() {
    }

    public static WechatApi getInstance() {
        return instance;
    }

    public String sdkVersion() {
        return "3.1.1";
    }

    public IWXAPI getWXAPI() {
        return wxApi;
    }

    public boolean isInited() {
        return this.inited;
    }

    /**
     * The appId field set here is the one login() later puts into the signed QR request.
     */
    public void init(Activity activity) {
        Log.d("初始化 wechat SDK");
        this.mActivity = activity;
        // Clears the duplicate filter so response handling starts fresh for this activity.
        requestPending = false;

        Bundle conf = DHFramework.getInstance().getConf(this.mActivity).DATA;
        appId = conf.getString("wechat_appId");
        channelId = conf.getInt("wechat_channelId", 1127);

        // An empty id leaves the SDK uninitialised and keeps any earlier wxApi; login() can still
        // build one later.
        if (DHTextUtils.isEmpty(appId)) {
            inited = false;
            Log.d("未配置 Wechat SDK 跳过");
        } else {
            Log.d("初始化 wechat appid:" + appId + ",wxChannelId:"
                    + channelId);
            inited = true;
            // createWXAPI builds the API object for this app id, and registerApp registers the id
            // with WeChat so requests and callbacks can be exchanged.
            wxApi = WXAPIFactory.createWXAPI(mActivity, appId, true);
            wxApi.registerApp(appId);
        }
    }

    /**
     * Returns the uppercase hex SHA-1 of the text's bytes in the platform default charset, or an
     * empty string if SHA-1 is unavailable; login() uses it to sign the QR ticket request.
     */
    public String SHA1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(text.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // 字节数组转换为 十六进制 数
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte into 0..255 before formatting;
                // toHexString drops leading zeros, so byte 0x0A gives "a", the next check pads it
                // to "0a", and the final uppercase turns it into "0A".
                String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
                if (shaHex.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(shaHex);
            }
            return hexString.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Activity used for dialogs and server calls; set by init(), login() and link(), and cleared
     * by onDestroy().
     */
    Activity mActivity;
    /**
     * Receives sign-in results; link() sets it to null through its call to login(), so during a
     * link only linkListener is told.
     */
    LoginListener loginListener;
    LinkListener linkListener;

    /**
     * Receives the QR-code flow that login() starts when WeChat is not installed: first the QR
     * image, then a scan notice, then the final code or error.
     */
    private OAuthListener oauthListener = new OAuthListener() {

        @Override
        public void onAuthGotQrcode(String qrCodeURL, byte[] imgBuf) {
            // imgBuf : 当前二维码的图片数据，可以利用onAuthGotQrcode接口里的数据生成一个Bitmap
            qrBitmap = BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.length);
            try {
                // A finishing activity cannot host a dialog, so in that case the QR image is only
                // logged, not shown.
                if (mActivity == null || mActivity.isFinishing()) {
                    Log.e("onAuthGotQrcode activity is null or isFinishing " + qrCodeURL);
                } else {
                    // 显示二维码
                    qrCodeDialog = new QrCodeDialog(mActivity, qrBitmap);
                    qrCodeDialog.show();
                }
            } catch (Exception e) {
                Log.e("login onAuthGotQrcode Exception:" + e.toString());
            }
            Log.d("wechat onAuthGotQrcode: " + qrCodeURL);
        }

        @Override
        public void onAuthFinish(OAuthErrCode errCode, String authCode) {

            Log.d("wechat auth: " + authCode);
            // The QR dialog is closed and its image dropped whatever the outcome, so a later login
            // asks for a new code.
            if (qrCodeDialog != null && qrCodeDialog.isShowing()) {
                qrCodeDialog.dismiss();
            }
            if (qrBitmap != null) {
                qrBitmap.recycle();
                qrBitmap = null;
            }
            // 0 授权成功
            if (errCode.getCode() == 0) {
                Log.d("wechat auth: success");
                // The server receives the code wrapped as a JSON object of the form
                // {"code":"<authCode>"}.
                JsonObject root = new JsonObject();
                root.addProperty("code", authCode);

                // A link binds the scanned account to the saved one instead of logging in.
                if (linking && linkListener != null) {
                    // The account id and token come from the last saved login result, parsed as
                    // LoginReturn, and name the account being bound.
                    LoginReturn returnInfo = DHJsonUtils.fromJson(LoginManager.getLastLoginResult(mActivity), LoginReturn.class);
                    LoginManager.getInstance().oauthBindAccount(mActivity, root.toString(), channelId,
                            returnInfo.getAccountid(), returnInfo.getToken(), new DHHttpCallBack<String>(mActivity) {
                                @Override
                                public void onFailure(Throwable t, int errorNo, String strMsg) {
                                    super.onFailure(t, errorNo, strMsg);
                                    linkListener.onFail("网络异常");
                                }

                                @Override
                                public void onSuccess(String t) {
                                    LoginManager.getInstance().handleLinkResult(mActivity, t, linkListener);
                                }
                            });
                    // Returning here keeps a link from also starting a sign-in.
                    return;
                }

                // Records the attempt for analytics before the server call.
                AnalysisUtils.getInstance().trackLogin(mActivity,"wechat");

                LoginManager.getInstance().oauthLogin(mActivity, root.toString(), channelId,
                        new DHHttpCallBack<String>(mActivity) {
                            @Override
                            public void onFailure(Throwable t, int errorNo,
                                                  String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                                if (loginListener != null) {
                                    loginListener.onLoginFail("网络异常");
                                }
                            }

                            @Override
                            public void onSuccess(String t) {
                                if (loginListener != null) {
                                    loginListener.onLoginSuccess(t);
                                }
                            }
                        });
            } else {
                // On failure the listeners receive authCode itself as the message text.
                if (loginListener != null) {
                    loginListener.onLoginFail(authCode);
                }
                if (linking && linkListener != null) {
                    linkListener.onFail(authCode);
                }

            }
        }

        @Override
        public void onQrcodeScanned() {
            Log.d("wechat auth: onQrcodeScanned");
        }
    };

    /**
     * Starts a WeChat sign-in: with the app installed it sends a SendAuth request whose answer
     * comes back through the callback activity, otherwise it runs the QR-code flow that ends in
     * oauthListener.
     */
    @SuppressWarnings("deprecation")
    public void login(final Activity activity, LoginListener loginListener) {
        this.loginListener = loginListener;
        this.mActivity = activity;
        // A login never binds; link() sets the flag again after this call.
        linking = false;
        // If init() did not create wxApi, it is built here from the same config key.
        if (wxApi == null) {
            String appId = DHFramework.getInstance().getConf(mActivity).DATA.getString("wechat_appId" );
            wxApi = WXAPIFactory.createWXAPI(mActivity, appId, true);
            wxApi.registerApp(appId);
        }
        if (!wxApi.isWXAppInstalled()) {

            // The toast is shown first, and the QR fallback starts right after it.
            DHUIHelper.ShowToast(mActivity,
                    "当前设备未安装微信客户端或者微信客户端版本过老,请重新安装后再次尝试");

            // The QR bitmap of an attempt still waiting for its scan is shown again without
            // contacting the server.
            if (qrBitmap != null) {
                qrCodeDialog = new QrCodeDialog(activity, qrBitmap);
                qrCodeDialog.show();
            } else {
                // The server is asked for an SDK ticket; appid here is the platform's own id from
                // the cache, not wechat_appId.
                ConcurrentHashMap<String, String> linkParam = new ConcurrentHashMap<String, String>();
                linkParam.put("action", "authgotqrcode");

                linkParam.put("appid", CacheManager.getString("dh_appId"));
                // The endpoint path is appended to the login host that DHUrl resolves.
                String url = DHUrl.queryUrl(activity, "login", null)
                        + "/Native/AjaxQuickLoginSDK.ashx";

                DHHttpUtils.post(activity, url, linkParam, new DHHttpCallBack<String>() {
                    @Override
                    public void onSuccess(String t) {
                        try {

                            JSONObject json = new JSONObject(t);

                            int code = json.getInt("resultCode");
                            // Only resultCode 10000 continues the flow. Any other code is a
                            // failure with the server's resultInfo.
                            if (code == 10000) {
                                // The same millisecond timestamp and nonce go into the signed
                                // string and into auth().
                                String timestamp = System
                                        .currentTimeMillis() + "";
                                String noncestr = DHDeviceUtils
                                        .getStringRandom(50);

                                String datum = json.getString("datum");
                                // Keys are joined in alphabetical order (appid, noncestr,
                                // sdk_ticket, timestamp); appId here is the field set by init(),
                                // and datum from the server is the ticket.
                                String preSign = "appid=" + appId + "&noncestr="
                                        + noncestr + "&sdk_ticket=" + datum
                                        + "&timestamp=" + timestamp;
                                String signature = SHA1(preSign);
                                IDiffDevOAuth auth = DiffDevOAuthFactory
                                        .getDiffDevOAuth();

                                // The SDK fetches the QR image and reports each stage to
                                // oauthListener.
                                auth.auth(appId, "snsapi_userinfo", noncestr,
                                        timestamp, signature, WechatApi.this.oauthListener);
                            } else {
                                if (loginListener != null) {
                                    loginListener.onLoginFail(json.optString("resultInfo"));
                                }
                                if (linking && linkListener != null) {
                                    linkListener.onFail(json.optString("resultInfo"));
                                }
                            }
                        } catch (JSONException e) {
                            if (loginListener != null) {
                                loginListener.onLoginFail(e.toString());
                            }
                            if (linking && linkListener != null) {
                                linkListener.onFail(e.toString());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        Log.d("wechat onFailure: " + strMsg);
                        if (loginListener != null) {
                            loginListener.onLoginFail(strMsg);
                        }
                        if (linking && linkListener != null) {
                            linkListener.onFail(strMsg);
                        }
                    }
                });
            }

        } else {
            // Uses the same snsapi_userinfo scope as the QR flow; the state value comes back in
            // the response, where handleResp logs it and sends it to the server.
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "dh";
            wxApi.sendReq(req);
        }
    }

    /**
     * Runs the same auth flow as login() but binds the resulting WeChat account to the last saved
     * login and reports only to linkListener.
     */
    public void link(Activity activity, LinkListener linkListener) {
        this.mActivity = activity;
        this.linkListener = linkListener;
        login(mActivity, null);
        // Raised only after login() returns, because login() resets it to false; the result
        // handlers read it when they run.
        linking = true;
    }

    /**
     * Encodes each byte as two uppercase hex digits, high nibble first, so 0xA5 gives "A5"; every
     * byte yields exactly two characters, so no padding is needed.
     */
    private String toHexString(byte[] b) {
        StringBuffer buf = new StringBuffer();

        for (byte byteData : b) {
            // Masking before the shift keeps the index in 0..15 even for negative bytes:
            // (byte)0xA5 is -91, -91 & 0xF0 is 0xA0, and that shifts to 10, giving 'A'.
            buf.append(hexChar[(byteData & 0xF0) >> 4]);
            buf.append(hexChar[byteData & 0x0F]);
        }

        return buf.toString();
    }

    private static final char[] hexChar = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Uses the same two-digit encoding as toHexString, but appends one byte to a buffer the caller
     * supplies.
     */
    private static void appendHexByte(byte b, StringBuffer buf) {
        int high = ((b & 0xf0) >> 4);
        int low = (b & 0x0f);
        buf.append(hexChar[high]).append(hexChar[low]);
    }

    /**
     * Logs the MD5 of the app's first signing certificate as uppercase hex; failures are only
     * printed, and checkResp calls it for each response it handles.
     */
    private void logSignatureMd5() {

        try {
            Signature[] sigs = mActivity.getPackageManager()
                    .getPackageInfo(mActivity.getPackageName(),
                            PackageManager.GET_SIGNATURES).signatures;

            Signature sig = sigs[0];
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(sig.toByteArray());
            byte[] b = messageDigest.digest();
            String md5 = toHexString(b);
            Log.e("md5=" + md5);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }



    /**
     * 微信登录和关联账号都会回调此方法
     */
    public void checkResp(final BaseResp resp) {
        // Drops any response that arrives while an earlier one is still waiting out the 1.5-second
        // delay.
        if (requestPending) {
            Log.d("filter repeat request");
            return;
        }
        Log.d("onResp, errCode: " + resp.errCode + ", errStr: " + resp.errStr
                + ", transaction: " + resp.transaction + ", openId: "
                + resp.openId);

        // After onDestroy the answer is handled on the platform's activity.
        if (mActivity == null) {
            mActivity = DALVADEXPlatform.getInstance().getActivity();
        }
        Log.d("pagename:" + mActivity.getPackageName());
        logSignatureMd5();
        // Set before the delay is posted, so a second response in that window hits the check
        // above.
        requestPending = true;
        final LoadingDialog dialog = new LoadingDialog(mActivity);
        dialog.showDialog();
        // The response is handled 1500 ms later on the main loop while a loading dialog is shown;
        // every branch dismisses the dialog and clears the flag.
        DHFramework.MAINLOOP_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                // For a pay answer the pending flag is cleared and the loading dialog dismissed.
                if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    requestPending = false;
                    dialog.dismissDialog();
                } else {
                    // Only sign-in answers reach handleResp. Any other type is just released.
                    if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                        handleResp(resp);
                    }
                    requestPending = false;
                    dialog.dismissDialog();
                }

            }
        }, 1500);
    }

    /**
     * Turns a SendAuth answer into server calls: on success the code, state, lang and country go
     * as JSON to oauthLogin when loginListener is set, and to oauthBindAccount when a link is in
     * progress.
     */
    private void handleResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (baseResp instanceof SendAuth.Resp) {
                    SendAuth.Resp response = (SendAuth.Resp) baseResp;
                    Log.d("sendAuth, code: " + response.code + ", state: "
                            + response.state + ", url: " + response.url
                            + ", lang: " + response.lang + ", country: "
                            + response.country);

                    JsonObject root = new JsonObject();
                    // ErrCode is always ERR_OK in this branch, because only that case reaches this
                    // point.
                    root.addProperty("ErrCode", baseResp.errCode);
                    root.addProperty("code", response.code);
                    root.addProperty("state", response.state);
                    root.addProperty("lang", response.lang);
                    root.addProperty("country", response.country);

                    // In flows started by login() or link(), only one of this and the link branch
                    // below calls the server: login() clears linking, and link() leaves
                    // loginListener null.
                    if (this.loginListener != null) {

                        AnalysisUtils.getInstance().trackLogin(mActivity,"wechat");

                        LoginManager.getInstance().oauthLogin(mActivity, root.toString(), channelId,
                                new DHHttpCallBack<String>(mActivity) {

                                    @Override
                                    public void onFailure(Throwable t, int errorNo,
                                                          String strMsg) {
                                        super.onFailure(t, errorNo, strMsg);
                                        if (loginListener != null) {
                                            loginListener.onLoginFail("网络异常");
                                        }
                                    }

                                    @Override
                                    public void onSuccess(String t) {
                                        if (loginListener != null) {
                                            loginListener.onLoginSuccess(t);
                                        }
                                    }
                                });
                    } else {
                        Log.e("loginListener is Null");
                    }

                    if (this.linking && this.linkListener != null) {
                        String oldInfo = LoginManager.getLastLoginResult(mActivity);
                        // With no saved login result there is nothing to bind to, and neither
                        // listener is told.
                        if (!DHTextUtils.isEmpty(oldInfo)) {
                            LoginReturn returnInfo = DHJsonUtils.fromJson(oldInfo, LoginReturn.class);
                            LoginManager.getInstance().oauthBindAccount(mActivity, root.toString(),
                                    channelId, returnInfo.getAccountid(),
                                    returnInfo.getToken(),
                                    new DHHttpCallBack<String>(mActivity) {

                                        @Override
                                        public void onFailure(Throwable t, int errorNo,
                                                              String strMsg) {
                                            super.onFailure(t, errorNo, strMsg);
                                            if (linkListener != null) {
                                                linkListener.onFail("网络异常");
                                            }
                                        }

                                        @Override
                                        public void onSuccess(String t) {
                                            LoginManager.getInstance().handleLinkResult(mActivity, t, linkListener);
                                        }
                                    });
                        }
                    } else {
                        Log.e("linkListener is Null");
                    }
                } else {
                    // A successful answer of any type other than SendAuth.Resp is rejected with
                    // "illegal request".
                    if (loginListener != null) {
                        loginListener.onLoginFail("illegal request");
                    }

                    if (this.linkListener != null) {
                        linkListener.onFail("illegal request");
                    }
                    Log.e("illegal request");
                }
                break;
            // Cancel, denial and other errors reach loginListener, or linkListener during a link.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (loginListener != null) {
                    loginListener.onLoginCancel();
                }
                if (linking && linkListener != null) {
                    linkListener.onCancel();
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (loginListener != null) {
                    loginListener.onLoginFail("auth denied");
                }
                if (linking && linkListener != null) {
                    linkListener.onFail("auth denied");
                }
                break;
            default:
                if (loginListener != null) {
                    loginListener.onLoginFail("unknown type");
                }
                if (linking && linkListener != null) {
                    linkListener.onFail("unknown type");
                }
                break;
        }

    }

    /**
     * Drops the activity reference and releases the duplicate filter; a later checkResp then falls
     * back to the platform activity.
     */
    public void onDestroy(Activity activity) {
        mActivity = null;
        requestPending = false;
    }

    /**
     * Meant for the callback activity's onCreate: it turns off the opening transition and the
     * title bar before any content is set, then passes the launching intent to the SDK.
     */
    public void onCallbackCreate(Activity activity, IWXAPIEventHandler listener) {
        activity.overridePendingTransition(0, 0);
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = activity.getIntent();
        handleIntent(intent, listener);
    }

    public void onCallbackNewIntent(Activity activity, Intent intent,
                                    IWXAPIEventHandler listener) {
        // setIntent makes later getIntent() calls return this newer intent, which is then
        // dispatched.
        activity.setIntent(intent);
        handleIntent(intent, listener);
    }

    private void handleIntent(Intent intent, IWXAPIEventHandler listener) {
        // Without a wxApi from init() or login(), the intent is ignored.
        if (wxApi != null) {
            wxApi.handleIntent(intent, listener);
        }

    }

    /**
     * Shared with oauthListener and login(): the dialog field is nulled by the dialog's own
     * dismiss(), while the bitmap lives until onAuthFinish recycles it.
     */
    QrCodeDialog qrCodeDialog = null;
    Bitmap qrBitmap = null;

    /**
     * 二维码对话框
     */
    public class QrCodeDialog extends Dialog {

        private LinearLayout rootLayout;
        private ImageButton closeButton;
        private Bitmap dialogBitmap;
        private ImageView qrImage;

        /**
         * Builds the whole view in code: a vertical layout holding the close button, the QR image
         * and a hint text, in that order, in a centred window with a white background.
         */
        @SuppressLint("InlinedApi")
        @SuppressWarnings("deprecation")
        public QrCodeDialog(Context context, Bitmap bitmap) {
            super(context, android.R.style.Theme_Translucent_NoTitleBar);
            this.dialogBitmap = bitmap;
            Window dialogWindow = getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams params = dialogWindow.getAttributes();
                if (params != null) {
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER;
                }
            }
            // Back and a touch outside both close the dialog, and both go through the overridden
            // dismiss().
            setCancelable(true);
            setCanceledOnTouchOutside(true);
            // 设置白色背景
            dialogWindow.setBackgroundDrawableResource(android.R.color.white);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();

            // 添加背景布局
            rootLayout = new LinearLayout(context);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams backLL = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The root layout is sized to the full screen in pixels, for example 1080x1920 on a
            // display of that size.
            backLL.width = dm.widthPixels;
            backLL.height = dm.heightPixels;
            backLL.gravity = Gravity.CENTER;

            qrImage = new ImageView(context);

            final LinearLayout.LayoutParams qrImageParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The QR image is shown at 1.4 times its bitmap size, truncated to whole pixels: a
            // 300x300 bitmap gives 420x420.
            int width = (int) (dialogBitmap.getWidth() * 1.4);
            int height = (int) (dialogBitmap.getHeight() * 1.4);

            qrImageParams.width = width;
            qrImageParams.height = height;
            qrImageParams.gravity = Gravity.CENTER;

            backLL.gravity = Gravity.CENTER;

            TextView tv = new TextView(context);
            tv.setText("请使用微信扫一扫");
            tv.setTextSize(22);
            tv.setTextColor(Color.BLACK);
            tv.setGravity(Gravity.CENTER);

            qrImage.setImageBitmap(dialogBitmap);

            // The close icon is looked up by resource name through PayWebDialog's helper.
            int resId = PayWebDialog.getDrawableResId("dalvadex_close_black",context);
            closeButton = new ImageButton(qrImage.getContext());
            closeButton.setImageResource(resId);
            closeButton.setBackgroundColor(Color.WHITE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, qrImage.getId());
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, qrImage.getId());
            // The close button is pushed right by three quarters of the screen width in integer
            // maths, multiplying first: a width of 1080 gives 810, and 1081 gives 3243/4 = 810.
            lp.leftMargin = 3 * dm.widthPixels / 4;
            lp.topMargin = 16;

            closeButton.setLayoutParams(lp);
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    QrCodeDialog.this.dismiss();
                }
            });

            rootLayout.addView(closeButton, lp);
            rootLayout.addView(qrImage, qrImageParams);
            rootLayout.addView(tv);

            setContentView(rootLayout, backLL);
        }

        /**
         * Applies the same window settings as the constructor: wrap-content size, centred,
         * cancellable by back or an outside touch, white background.
         */
        @SuppressLint("InlinedApi")
        @TargetApi(23)
        @SuppressWarnings("deprecation")
        private void applyWindowLayout() {
            Window dialogWindow = getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams params = dialogWindow.getAttributes();
                if (params != null) {
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER;
                }
            }
            setCancelable(true);
            setCanceledOnTouchOutside(true);
            // 设置白色背景
            dialogWindow.setBackgroundDrawableResource(android.R.color.white);
        }


        /**
         * Builds the same view tree as the constructor from dialogBitmap, which must already be
         * set.
         */
        @SuppressLint("InlinedApi")
        private void initViews(Context context){

            DisplayMetrics dm = context.getResources().getDisplayMetrics();

            // 添加背景布局
            rootLayout = new LinearLayout(context);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams backLL = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            backLL.width = dm.widthPixels;
            backLL.height = dm.heightPixels;
            backLL.gravity = Gravity.CENTER;

            qrImage = new ImageView(context);

            final LinearLayout.LayoutParams qrImageParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            int width = (int) (dialogBitmap.getWidth() * 1.4);
            int height = (int) (dialogBitmap.getHeight() * 1.4);

            qrImageParams.width = width;
            qrImageParams.height = height;
            qrImageParams.gravity = Gravity.CENTER;

            backLL.gravity = Gravity.CENTER;

            TextView tv = new TextView(context);
            tv.setText("请使用微信扫一扫");
            tv.setTextSize(22);
            tv.setTextColor(Color.BLACK);
            tv.setGravity(Gravity.CENTER);

            qrImage.setImageBitmap(dialogBitmap);

            int resId = PayWebDialog.getDrawableResId("dalvadex_close_black",context);
            closeButton = new ImageButton(qrImage.getContext());
            closeButton.setImageResource(resId);
            closeButton.setBackgroundColor(Color.WHITE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, qrImage.getId());
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, qrImage.getId());
            lp.leftMargin = 3 * dm.widthPixels / 4;
            lp.topMargin = 16;

            closeButton.setLayoutParams(lp);
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    QrCodeDialog.this.dismiss();
                }
            });

            rootLayout.addView(closeButton, lp);
            rootLayout.addView(qrImage, qrImageParams);
            rootLayout.addView(tv);

            setContentView(rootLayout, backLL);
        }

        /**
         * Empties the layout and clears the outer qrCodeDialog field, so onAuthFinish finds no
         * dialog to close; qrBitmap is kept, so a later login() can reopen the same code.
         */
        @Override
        public void dismiss() {

            if (rootLayout != null && rootLayout.getVisibility() == View.VISIBLE) {
                rootLayout.removeAllViews();
            }

            qrCodeDialog = null;

            super.dismiss();
        }

        /**
         * Back closes the dialog through dismiss() so the outer field is cleared, then the key
         * goes on to the default handling.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    QrCodeDialog.this.dismiss();
                    break;
            }
            return super.onKeyDown(keyCode, event);
        }

    }
}
