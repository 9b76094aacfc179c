/*
 * Runs a game launcher screen that starts a login SDK, logs the player in, has a server verify
 * that login and then loads the game page in an embedded web view. SDK results all arrive in the
 * inner DALVADEXCallback. Its init result triggers login, and a successful login goes to
 * checkLoginReturn, whose server reply fills UserManager and calls jumpToMain to load the page.
 * The page talks back through custom URL schemes caught by the web view client and handled in
 * handleJSMethod, which answers through the callback IDs the page supplies. EventBus tags let
 * other code open policy dialogs, hide the login layer, destroy the account or force a re-login,
 * which restarts the whole process.
 */
package com.renberex.demo;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dh.DALVADEXHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHPluginParam;
import com.renberex.demo.sdw.UserInfo;
import com.renberex.demo.sdw.UserManager;
import com.renberex.demo.sdw.entity.DALVADEXCallbackBean;
import com.renberex.demo.sdw.entity.GetInfoDefault;
import com.renberex.demo.sdw.entity.LoginReturn;
import com.renberex.demo.sdw.entity.LoginReturnBean;
import com.renberex.demo.sdw.entity.PostInfoAppInfo;
import com.renberex.demo.sdw.entity.PostInfoResultMsg;
import com.renberex.demo.sdw.entity.PostInfoUserInfo;
import com.renberex.demo.sdw.entity.PostMicroAppInfo;
import com.renberex.demo.sdw.net.RetrofitHelper;
import com.renberex.demo.sdw.webPay.DHPayHelper;
import com.renberex.demo.utils.HoldScaleImageView;
import com.renberex.demo.utils.JSCallbackResultUtil;
import com.renberex.demo.utils.LOG;
import com.renberex.demo.utils.LoadingBlackDialogUtils;
import com.renberex.demo.utils.MD5Utils;
import com.renberex.demo.utils.MyToast;
import com.renberex.demo.utils.ScreenUtil;
import com.renberex.demo.utils.StringUtils;
import com.renberex.demo.utils.SystemUtils;
import com.renberex.demo.utils.TimeUtils;
import com.renberex.demo.utils.x5utils.X5WebView;
import com.renberex.test.R;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * rl_login is hidden only when the progress animation ends, when the page calls requestFullScreen,
 * or when a CloseLoginUI event arrives.
 */
public class SdwActivity extends BaseActivity implements View.OnClickListener {


    /**
     * One instance is passed to every SDK call except the back-key exit in onKeyDown, so nearly
     * all SDK results meet in one switch on requestCode.
     */
    private DALVADEXCallback sdkCallback;

    /**
     * Set only when the SDK reports init (request code 0); until then the back button falls
     * through to the default finish instead of the SDK exit flow.
     */
    private boolean isInit = false;

    boolean isInitWebView = false;
    public static final String ReLogin = "re_login";
    public static final String CloseLoginUI = "close_login_ui";
    public static final String OpenUserPrivacy = "open_user_privacy";
    public static final String OpenUserServer = "open_user_server";
    public static final String AccountLogout = "account_logout";

    private RelativeLayout rl_login;
    private ImageView btn_start_game;
    private TextView tv_age_message;

    private X5WebView infoWebView;
    private ImageView login_check;
    private RelativeLayout checkbox;
    private RelativeLayout rl_age_message;
    private RelativeLayout rl_loading;
    private ImageView iv_green_progress;
    private ImageView iv_age;
    private LinearLayout linearLayout;
    /**
     * Two background images, one scaled by width and one by height; setLoginUI makes exactly one
     * of them visible.
     */
    private HoldScaleImageView scaleWidthImageView;
    private HoldScaleImageView scaleHeightImageView;

    /**
     * Created on the first showLoadingDialog call and reused on later calls rather than recreated.
     */
    private Dialog loadingDialog;
    /**
     * Game page address built once in onCreate; jumpToMain loads it, and isGamePage uses it as the
     * origin to compare against.
     */
    private String url;

    /**
     * Sets up a full-screen window, binds the views, builds the game address and starts SDK init;
     * login waits for the SDK's init result.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(WindowManager.LayoutParams
                .FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main_sdw);
        findViewById(R.id.rl_choose_login).setOnClickListener(this);
        findViewById(R.id.user_server).setOnClickListener(this);
        findViewById(R.id.user_server2).setOnClickListener(this);
        findViewById(R.id.user_server_child).setOnClickListener(this);

        rl_login = findViewById(R.id.rl_choose_login);
        tv_age_message = findViewById(R.id.tv_age_message);

        infoWebView = findViewById(R.id.info_webview);

        login_check = findViewById(R.id.login_check);

        btn_start_game = findViewById(R.id.btn_start_game);
        checkbox = findViewById(R.id.checkbox);
        rl_age_message = findViewById(R.id.rl_age_message);
        rl_loading = findViewById(R.id.rl_loading);
        iv_green_progress = findViewById(R.id.iv_green_progress);
        iv_age = findViewById(R.id.iv_age);
        linearLayout =  findViewById(R.id.linearLayout);
        iv_age.setOnClickListener(this);
        // The default age badge, together with the age text, is replaced only for channel 19885.
        iv_age.setBackgroundResource(R.mipmap.login_age_8);
        if(App.ChannelId==19885){
            iv_age.setBackgroundResource(R.mipmap.login_age_16);
            tv_age_message.setText(R.string.age_message_16);
        }
        checkbox.setOnClickListener(this);
        rl_age_message.setOnClickListener(this);
        rl_age_message.setVisibility(View.GONE);
        btn_start_game.setOnClickListener(this);
        setLoginUI();
        // An areaId of 100 counts as test mode: it turns logging on and is appended to the page
        // address as the sdw_test query value, so the page receives true or false.
        boolean test= App.areaId == 100;
        if(test){
            LOG.state=true;
            LOG.setShowLog(test);
        }
        url = "https://www.shandw.com/mi/game/" + App.gId + ".html?channel=" + App.ChannelId+"&sdw_test="+test;
        // Registers the @Subscriber methods below; onDestroy unregisters them so a destroyed
        // activity receives no more events.
        EventBus.getDefault().register(this);
        sdkCallback = new DALVADEXCallback();
        // Starts SDK init; the result comes back as request code 0 on sdkCallback, which then
        // tries to log in automatically.
        DALVADEXHelper.getInstance().init(this, sdkCallback);
        rl_login.setVisibility(View.VISIBLE);

        // Navigation bar hiding applies only to channels 19887 and 19885.
        if(App.ChannelId ==19887||App.ChannelId==19885) {
            hideSystemBar();
        }

    }

    /**
     * 隐藏导航栏
     */
    private void hideSystemBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // 设置页面延伸到刘海区显示
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }


    /**
     * Picks one of the two background images by aspect ratio and restores the privacy checkmark
     * from the saved preference.
     */
    private void setLoginUI() {

        rl_login.setVisibility(View.VISIBLE);
        scaleWidthImageView = findViewById(R.id.scaleWidthImageView);
        scaleHeightImageView = findViewById(R.id.scaleHeightImageView);

        // The status bar height is subtracted from the width before the ratio is taken; for
        // example, 1920 wide minus a 72 px bar gives 1848, and 1848 / 1080 ≈ 1.711.
        int screenWidth = ScreenUtil.getScreenWidth(this)-SystemUtils.getStatusBarHeight();
        int screenHeight = ScreenUtil.getScreenHeight(this);
        LOG.logI(TAG, "screenWidth.W===" + screenWidth);
        LOG.logI(TAG, "screenHeight.H===" + screenHeight);
        float rate = (float) screenWidth / screenHeight;
        LOG.logI(TAG, "(screenWidth / screenHeight)===" + rate);
        // The 13/8 (1.625) threshold chooses the image: the 1.711 example is wider, so the
        // width-scaled image shows, while 1600 by 1080 gives (1600 − 72) / 1080 ≈ 1.415 and shows
        // the height-scaled one.
        if (rate>13.0/8) {
            scaleWidthImageView.setVisibility(View.VISIBLE);
            scaleHeightImageView.setVisibility(View.GONE);
            LOG.logI(TAG, "以宽为主");
        } else {
            scaleWidthImageView.setVisibility(View.GONE);
            scaleHeightImageView.setVisibility(View.VISIBLE);
            LOG.logI(TAG, "以高为主");
        }
        LOG.logD("systemutils.loginIsCheck", "view.SHOW");
        // The checkmark's visibility mirrors the saved flag, and onClick later treats that
        // visibility as the current state.
        login_check.setVisibility(SystemUtils.loginIsCheck(this) ? View.VISIBLE : View.GONE);
    }


    /**
     * Closes the loading dialog and hides the start button and its row. It then grows a green bar
     * from the left over six seconds and hides the login overlay once the bar is full.
     */
    private void addProgress() {
        closeLoadingDialog();
        rl_loading.setVisibility(View.VISIBLE);
        iv_green_progress.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.INVISIBLE);
        btn_start_game.setVisibility(View.INVISIBLE);
        //先播放属性动画
        AnimatorSet set = new AnimatorSet();
        // Scaling X from 0 to 1 with the pivot at x 0 makes the bar fill from left to right rather
        // than from its centre.
        ObjectAnimator animator = ObjectAnimator.ofFloat(iv_green_progress, "scaleX", 0.0F, 1.0F);
        iv_green_progress.setPivotX(0.0f);
        set.setDuration(6000);
        set.setInterpolator(new DecelerateInterpolator());//能使动画有变速运动的效果（在动画开始的地方快然后慢）
        set.play(animator);
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

               // The overlay goes away only here, after the animation, so the page keeps loading
               // while the overlay is still shown.
               rl_login.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start_game:
                // The start button logs in only when the privacy box is ticked; otherwise a toast
                // asks the user to tick it.
                if(SystemUtils.loginIsCheck(this)){
                    DALVADEXHelper.getInstance().getPlatform().login(this, sdkCallback);
                }else{
                    MyToast.showToast(this, "请先勾选隐私协议");
                }
                break;
            // Each policy link passes its own key to openServer, which asks the SDK to show that
            // policy's dialog.
            case R.id.user_server:
                openServer("dh_user_server");
                break;
            case R.id.user_server2:
                openServer("dh_user_private");
                break;
            case R.id.user_server_child:
                openServer("dh_child_private");
                break;
            case R.id.checkbox:
                // The current checkmark visibility is the toggle state. The new value is saved, so
                // login(), the start button and the next setLoginUI all see it.
                if (login_check.getVisibility() == View.VISIBLE) {
                    login_check.setVisibility(View.GONE);
                    SystemUtils.saveLoginIsCheck(this, false);
                } else {
                    SystemUtils.saveLoginIsCheck(this, true);
                    login_check.setVisibility(View.VISIBLE);
                }

                break;
            // The age notice is opened from the age badge and closed by a tap on the notice
            // itself.
            case R.id.rl_age_message:
                rl_age_message.setVisibility(View.GONE);
                break;
            case R.id.iv_age:
                rl_age_message.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds a plugin parameter string naming the tools plugin, the platform type, the
     * showPolicyDialogByKey event and the given key, then runs it through the SDK's exec with the
     * shared callback.
     */
    private void openServer(String eventKey) {
        String tag = DHPluginParam.Builder().put("plugin_type", "tools").put("unionsdk_type", "platform").put("event_type", "showPolicyDialogByKey").put("event_key", eventKey).toString();
        LOG.logI("openServer","eventKey="+eventKey);
        DALVADEXHelper.getInstance().exec(this, tag, sdkCallback);
    }
    @Override
    protected void onDestroy() {
        // Unregistering from EventBus and unsubscribing pending requests keep events and the login
        // response from reaching a destroyed activity; the stored user info is also cleared.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unSubscribe();
        UserManager.getInstance().clearUserInfo(this);
    }

    @Override
    public void onBackPressed() {
        // Before SDK init, the default back behaviour finishes the activity. After it, the SDK's
        // exit flow runs, and a code 3 result with resultCode 0 ends the app.
        if (isInit) {
            DALVADEXHelper.getInstance().exit(this, sdkCallback);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Reports role data to the SDK for the given event type; checkLoginReturn passes CREATE_ROLE
     * or LOGIN_GAME. The area id comes from App.areaId, the role id and name are both the user id,
     * and every other value is fixed before the map is serialized to JSON.
     */
    public static void setGameUserInfo(Activity activity, String type, String userId) {
        LOG.logI(TAG, "setGameUserInfo：" + type);

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("areaId", "" + App.areaId);
        map.put("areaName", "火烧赤壁");
        map.put("roleId", userId);
        map.put("roleName", userId);
        map.put("roleLevel", "1");
        map.put("roleVipLevel", "0");
        map.put("userGuild", "无");
        map.put("roleBalance", "0");
        //角色创建时间
        //时间戳10位
        map.put("roleCTime", "1514881870");
        String detail = DHJsonUtils.toJson(map);
        DALVADEXHelper.getInstance().getPlatform().setGameUserInfo(activity, type, detail);
    }


    /**
     * Holds the in-flight network subscriptions so onDestroy can cancel them together;
     * addSubscribe creates it on first use.
     */
    protected CompositeSubscription mCompositeSubscription;

    /**
     * Once unsubscribed, a CompositeSubscription stays unsubscribed, and RxJava unsubscribes
     * anything added to it later right away.
     */
    private void unSubscribe() {
        if (null != mCompositeSubscription) {
            mCompositeSubscription.unsubscribe();
        }
    }

    private void addSubscribe(Subscription subscription) {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        mCompositeSubscription.add(subscription);
    }

    /**
     * Called from the SDK's init result. It does nothing when the privacy box is unticked, which
     * leaves login to the start button.
     */
    private void login() {
        if (sdkCallback == null) {
            sdkCallback = new DALVADEXCallback();
        }
        if (SystemUtils.loginIsCheck(this)){
            DALVADEXHelper.getInstance().getPlatform().login(this, sdkCallback);
        }
    }

    /**
     * Second stage of login: Gson parses the SDK's login JSON into LoginReturn, and its fields are
     * sent to the server for verification. A null bean or empty result string stops here with no
     * message.
     */
    private void checkLoginReturn(DALVADEXCallbackBean bean) {
        LOG.logI(TAG, "1.登录前校验,App.ChannelId="+App.ChannelId);
        if (bean != null && bean.getResultData() != null && bean.getResultData().length() > 0) {
            final Gson gson = new Gson();
            LOG.logI(TAG, "2.登录前校验.mDalvaDexCallbackBean.getResultData()=" + bean.getResultData());
            LoginReturn loginReturn = gson.fromJson(bean.getResultData(), LoginReturn.class);
            if (loginReturn != null) {
                // The loading dialog stays up until the server answers; jumpToMain closes it on
                // success, and the failure and error branches close it otherwise.
                showLoadingDialog();
                // addSubscribe keeps the request cancellable on destroy. The request runs on an IO
                // thread and is observed on the main thread, so the callbacks below can touch
                // views and show toasts.
                addSubscribe(RetrofitHelper.getFlashPlayApi().
                        getLoginResult(
                                App.ChannelId,
                                loginReturn.getAccount(),
                                loginReturn.getAccountid(),
                                loginReturn.getGuestid(),
                                loginReturn.getLogintype(),
                                loginReturn.getMobileinfo(),
                                loginReturn.getToken(),
                                loginReturn.getTimestamp(),
                                loginReturn.getSign()

                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<LoginReturnBean>() {
                            @Override
                            public void call(LoginReturnBean res) {

                                if (res!=null) {
                                    LOG.logI(TAG, "res.STRING=" +gson.toJson(res));
                                    // A result of 1 means the server accepted the login. Any other
                                    // value logs out of the SDK, clears the user and shows the
                                    // result code followed by the message.
                                    if( res.getResult()==1){
                                        // Only id, token and fl come from the server. The nickname
                                        // is a fixed prefix plus the numeric id, sex is 0, and the
                                        // profile strings are empty.
                                        UserInfo userInfo=new UserInfo();
                                        userInfo.setId(StringUtils.StringConvertToInt(res.getId()));
                                        userInfo.setToken(res.getToken());
                                        userInfo.setNick("主公"+userInfo.getId());
                                        userInfo.setSex(0);
                                        userInfo.setAvatar("");
                                        userInfo.setCity("");
                                        userInfo.setProvince("");
                                        userInfo.setFl(res.getFl());
                                        userInfo.setBirthday("");

                                        UserManager.getInstance().init(SdwActivity.this, userInfo);

                                        // The create-role report is sent only when
                                        // SystemUtils.isFirstOpenApp returns true, and always
                                        // before the login report.
                                        if (SystemUtils.isFirstOpenApp(SdwActivity.this)) {
                                            setGameUserInfo(SdwActivity.this, "CREATE_ROLE", "" + userInfo.getId());
                                        }
                                        setGameUserInfo(SdwActivity.this, "LOGIN_GAME", "" + userInfo.getId());
                                        jumpToMain();
                                    }else{
                                        DALVADEXHelper.getInstance().getPlatform().logout(SdwActivity.this, sdkCallback);
                                        UserManager.getInstance().clearUserInfo(SdwActivity.this);
                                        closeLoadingDialog();
                                        MyToast.showToast(SdwActivity.this, "登录失败：" + res.getResult()+res.getMsg());
                                    }


                                }

                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Request or parse failures end here with a toast and a closed
                                // dialog, leaving the login overlay in place for another try.
                                LOG.logW(TAG, "请求imageToken.error=" + throwable.toString());
                                MyToast.showToast(SdwActivity.this, "网络连接错误，请稍后再试");
                                closeLoadingDialog();

                            }
                        }));
            }

        }
    }

    /**
     * 打开网页
     */
    private void jumpToMain() {
        LOG.logI(TAG, "打开网页：" + url);
        isInitWebView = true;
        closeLoadingDialog();
        // The web view is configured before loadUrl so the user agent, the JavaScript bridge and
        // the URL client apply to the first request; addProgress then starts the bar that later
        // hides the overlay.
        initWebView();
        infoWebView.loadUrl(url);

        addProgress();

    }

    /**
     * 显示用户加载的滚动条
     */
    private void showLoadingDialog() {
        LOG.logI(TAG, "showLoadingDialog");
        // A dialog created earlier is shown again. The first call only creates it, and whether
        // creation also displays it is up to LoadingBlackDialogUtils.
        closeLoadingDialog();
        if (loadingDialog == null) {
            loadingDialog = LoadingBlackDialogUtils.createLoadingDialog(this, "Loading...");
        } else {
            loadingDialog.show();
        }
    }

    /**
     * 关闭滚动条
     */
    public void closeLoadingDialog() {
        LOG.logI(TAG, "closeLoadingDialog");
        LoadingBlackDialogUtils.closeDialog(loadingDialog);
    }

    /**
     * Configures the single game web view: user agent, settings, cache paths, the pay bridge and
     * the URL routing client.
     */
    private void initWebView() {
        // webSetting初始化
        String userAgent = infoWebView.getSettings().getUserAgentString().replace("MQQBrowser", "");
        // The agent string is the default one with one browser marker removed, followed by an app
        // marker, the channel name and either an advert-support flag or noAd.
        String ua = "phoneModel=" + App.ChannelName;
        LOG.logI(TAG,"渠道：" + ua);
        infoWebView.getSettings().setUserAgentString(userAgent + "ONE-GAME-APP  Shandw" + ua + (App.openAd ? "sdw-support-advert" : "noAd"));
        LOG.logI(TAG,"web.ua=" + infoWebView.getSettings().getUserAgentString());
        infoWebView.setBackgroundColor(getResources().getColor(R.color.page_background));
        WebSettings settings = infoWebView.getSettings();
        // Password and form saving are off, while JavaScript, DOM storage, file access, zoom and
        // script-opened windows are on.
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setSupportMultipleWindows(true);
        // https页面中不加载http资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // 设置缓存路径
        String appCachePath = getFilesDir().getAbsolutePath() + "/webappcache";
        // Database storage and the app cache share one directory inside the app's private files
        // folder.
        infoWebView.getSettings().setDatabasePath(appCachePath);
        infoWebView.getSettings().setAppCachePath(appCachePath);
        // Exposes the pay helper to page scripts under DHPayHelper.JS_NAME; it is registered
        // before loadUrl, so it is available from the first page load.
        infoWebView.addJavascriptInterface(DHPayHelper.getInstance(this, infoWebView, "activityId"), DHPayHelper.JS_NAME);
        //允许缓存
        infoWebView.getSettings().setAppCacheEnabled(true);
        //设置是否允许数据库存储API
        infoWebView.getSettings().setDatabaseEnabled(true);
        //设置是否允许DOM存储API
        infoWebView.getSettings().setDomStorageEnabled(true);
        infoWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        infoWebView.setDrawingCacheEnabled(true);

        LOG.logI(getClass().getName(), "infoWebView.url=" + url, "dev");
        // Decides which navigations stay in the web view. The checks run in order, so the custom
        // schemes are matched before the file-extension rules.
        infoWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                LOG.logD(TAG,"shouldOverrideUrlLoading::url=" + url, "dev");
                // These two addresses are consumed without any action.
                if (url.equals("js://webview?arg1=111&arg2=222")
                        || url.startsWith("jsb://setWebView")) {
                    return true;
                }
                // A microsdw address carries "method#json". The prefix is cut off and the rest
                // goes to handleJSMethod, but only when the current page has the game's origin;
                // the navigation is consumed either way.
                if (url.startsWith("microsdw://")) {
                    final String jsMethod = url.substring("microsdw://".length());
                    if (isGamePage(view.getUrl())) {
                        handleJSMethod(jsMethod);
                    }
                    return true;
                } else if (url.startsWith("sdw://")) {
                    final String jsMethod = url.replace("sdw://", "microsdw://").substring("microsdw://".length());
                    if (isGamePage(view.getUrl())) {
                        handleJSMethod(jsMethod);
                    }
                    return true;
                } else if (url.startsWith("http://qm.qq.com")) {
                    // Links to this host are handed to an outside app via ACTION_VIEW instead of
                    // loading here.
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    LOG.logI(TAG, "跳转qq  url=" + url);
                    return true;
                } else if (url.endsWith(".apk")
                        || url.endsWith(".jpg")
                        || url.endsWith(".jpeg")
                        || url.endsWith(".png")
                        || url.endsWith(".gif")
                        || url.endsWith(".bmp")) {
                    // Installers and images ask for confirmation before opening outside. The whole
                    // URL is matched, so an address ending in a query string, such as x.png?v=1,
                    // falls through to the default handling.
                    new AlertDialog.Builder(SdwActivity.this)
                            .setTitle("提   示")//设置对话框标题
                            .setMessage("检测到下载程序，确认下载吗？")//设置显示的内容
                            .setPositiveButton("确定", new DialogInterface.
                                    OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                                    //加载下载地址
                                    Uri uri = Uri.parse(url);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                }
                            }).setNegativeButton("取消", null).show();
                    return true;
                } else if (url.endsWith(".3gp") || url.endsWith(".mp4")
                        || url.endsWith(".flv")) {
                    // Video files open in an outside viewer with no prompt.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                    return true;
                }
                // Everything else is loaded by the web view itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }
        });
    }
    /**
     * 只响应游戏页面（与游戏地址同协议、同域名、同端口）的调用
     */
    private boolean isGamePage(String pageUrl) {
        // A null page URL becomes the text "null", which has no scheme, so the check returns
        // false. getPort gives -1 when no port is written, so a page address that spells out port
        // 443 does not match a game address that leaves the port out.
        Uri page = Uri.parse(String.valueOf(pageUrl));
        Uri game = Uri.parse(url);
        return game.getScheme().equals(page.getScheme()) && game.getHost().equals(page.getHost())
                && game.getPort() == page.getPort();
    }

    /**
     * These handlers reuse openServer with the same keys as the on-screen links; the string
     * payload is ignored.
     */
    @Subscriber(tag = OpenUserPrivacy)
    public void openUserPrivacy(String reLogin) {
        openServer("dh_user_private");
    }
    @Subscriber(tag = OpenUserServer)
    public void openUserServer(String reLogin) {
        openServer("dh_user_server");
    }
    /**
     * Reached after a page logout or an SDK code 32 logout; it restarts the app from its launch
     * activity.
     */
    @Subscriber(tag = ReLogin)
    public void reLogin(String reLogin) {
        reStartActivity();
    }

    /**
     * Lets other code hide the login overlay without waiting for the progress animation.
     */
    @Subscriber(tag = CloseLoginUI)
    public void closeLoginUI(String message) {
        rl_login.setVisibility(View.GONE);

    }

    /**
     * Logs out of the SDK, starts the package's launch intent with CLEAR_TOP and then kills the
     * current process, so the app comes back up in a new process with all static state reset.
     */
    private void reStartActivity() {
        DALVADEXHelper.getInstance().getPlatform().logout(this, sdkCallback);
        Intent intent = getPackageManager().
                getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Asks the SDK to run its destroyAccount event through exec; the outcome comes back on
     * sdkCallback.
     */
    @Subscriber(tag = AccountLogout)
    public void accountLogout(String reLogin) {
        String tag = DHPluginParam.Builder().put("plugin_type", "tools").put("unionsdk_type", "platform").put("event_type", "destroyAccount").toString();
        DALVADEXHelper.getInstance().exec(this, tag, sdkCallback);
    }

    // 获取设备信息，获取玩家信息，获取微端设备信息
    private void handleJSMethod(String jsUrl) {
        // Takes "method#json" and splits it at the first '#'. It URL-decodes the JSON unless the
        // method is onSetShareOperate, dispatches on the method name, and replies through
        // JSCallbackResultUtil with the page's callbackId.
        final Gson gson = new Gson();
        // Each case fills in callbackId and errorMsg so the catch block can send a failure reply;
        // if parsing fails before a case sets them, they stay 0 and empty and no reply is sent.
        int callbackId = 0;
        String errorMsg = "";
        try {
            LOG.logI(TAG, "handleJSMethod.url=" + jsUrl);
            // With no '#', indexOf returns -1 and substring(0, -1) throws; the catch below absorbs
            // that without replying.
            int start=jsUrl.indexOf("#");
            String methodName = jsUrl.substring(0, start);
            LOG.logI(TAG, "handleJSMethod.methodName=" + methodName);
            String json = jsUrl.substring(start + 1);
            // onSetShareOperate 的参数不做URL解码
            if (!methodName.equals("onSetShareOperate")) {
                json = StringUtils.StringURLDecoder(json);
            }
            LOG.logI(TAG, "handleJSMethod.json=" + json);
            // An empty argument string ends the call, so every method, requestFullScreen included,
            // needs something after the '#'.
            if (json.length() == 0) {
                return;
            }
            switch (methodName) {
                case "requestFullScreen":
                    LOG.logI(TAG, "JS接口：全屏化APP接口");
                    rl_login.setVisibility(View.GONE);

                    break;
                case "getAPPInfo":
                    LOG.logI(TAG, "JS接口：获取APP的信息");
                    GetInfoDefault getInfo = gson.fromJson(json, GetInfoDefault.class);
                    // The reply carries result 1 with the IMEI, channel, phone model, OS version,
                    // app version and code, and network type.
                    callbackId = getInfo.getCallbackId();
                    errorMsg = "获取app信息失败";
                    PostInfoAppInfo postAppInfo = new PostInfoAppInfo();
                    postAppInfo.setResult(1);
                    postAppInfo.setImei(SystemUtils.getIMEI(this));
                    postAppInfo.setChannel(App.ChannelId);
                    postAppInfo.setModel(SystemUtils.getPhoneModel());
                    postAppInfo.setOs(SystemUtils.getPhoneOSVERSION());
                    postAppInfo.setVersion(SystemUtils.getVersion(this));
                    postAppInfo.setVerCode(SystemUtils.getVersionCode(this));
                    postAppInfo.setNetworkType(SystemUtils.GetNetworkType(this));
                    JSCallbackResultUtil.sendCallbackResult(infoWebView, callbackId, gson.toJson(postAppInfo));
                    break;
                case "getMicroAPPInfo":
                    LOG.logI(TAG, "JS接口：获取微端的设备信息");
                    getInfo = gson.fromJson(json, GetInfoDefault.class);
                    callbackId = getInfo.getCallbackId();
                    errorMsg = "获取app信息失败";
                    PostMicroAppInfo postMicroAppInfo = new PostMicroAppInfo();
                    postMicroAppInfo.setResult(1);
                    // The channel is sent as a string here but as a number in getAPPInfo, and
                    // review is always 0.
                    postMicroAppInfo.setChannel(App.ChannelId+"");
                    postMicroAppInfo.setImei(SystemUtils.getIMEI(this));
                    postMicroAppInfo.setReview(0);
                    LOG.logI(TAG,"getMicroAPPInfo.test="+gson.toJson(postMicroAppInfo));
                    JSCallbackResultUtil.sendCallbackResult(infoWebView, callbackId, gson.toJson(postMicroAppInfo));
                    break;
                case "getUserInfo":
                    LOG.logI(TAG, "JS接口：获取用户基本信息");
                    getInfo = gson.fromJson(json, GetInfoDefault.class);
                    callbackId = getInfo.getCallbackId();
                    errorMsg = "没有登录";
                    // UserManager.isLogin gates the reply; without a login the page gets result 0
                    // with a not-logged-in message.
                    if (UserManager.getInstance().isLogin) {
                        long timeSec = TimeUtils.getcurrentTimeSec();
                        String timestamp = "" + timeSec;
                        String userid = "" + UserManager.getInstance().user.getId();
                        String channelid = "" + App.ChannelId;
                        String otoken = UserManager.getInstance().user.getToken();
                        // The token sent to the page is the MD5 of channel, user id, timestamp in
                        // seconds and server token joined without separators. For example, channel
                        // 7, user 42, time 1000 and token abc hash "7421000abc". The raw token
                        // goes alongside as otoken and the timestamp as secheme.
                        String beforeMD5 = channelid + userid + timestamp + otoken;    //渠道号、帐户ID、时间戳、token

                        String afterMD5 = MD5Utils.getMd5(beforeMD5);
                        PostInfoUserInfo postUserInfo = new PostInfoUserInfo();
                        postUserInfo.setResult(1);
                        postUserInfo.setFl(UserManager.getInstance().user.getFl());
                        postUserInfo.setChannel(App.ChannelId);
                        postUserInfo.setUid(UserManager.getInstance().user.getId());
                        postUserInfo.setSecheme(timestamp);
                        postUserInfo.setToken(afterMD5);
                        postUserInfo.setOtoken(otoken);
                        // Only 1 and 2 pass through; any other stored value, including the 0 set
                        // at login, is reported as 1.
                        if (UserManager.getInstance().user.getSex() == 1 || UserManager.getInstance().user.getSex() == 2) {
                            postUserInfo.setSex(UserManager.getInstance().user.getSex());
                        } else {
                            postUserInfo.setSex(1);
                        }
                        postUserInfo.setNick("主公"+UserManager.getInstance().user.getId());
                        postUserInfo.setAvatar(UserManager.getInstance().user.getAvatar());
                        LOG.logI(TAG, postUserInfo.getAvatar());
                        if(UserManager.getInstance().user.getProvince()!=null){
                            postUserInfo.setProvince(UserManager.getInstance().user.getProvince());
                        }else{
                            postUserInfo.setProvince("");
                        }
                        if(UserManager.getInstance().user.getBirthday()!=null){
                            postUserInfo.setBirthday(UserManager.getInstance().user.getBirthday());
                        }else{
                            postUserInfo.setBirthday("");
                        }

                        postUserInfo.setCity(UserManager.getInstance().user.getCity());

                        JSCallbackResultUtil.sendCallbackResult(infoWebView, callbackId, gson.toJson(postUserInfo));
                    }else{
                        JSCallbackResultUtil.sendCallbackResult(infoWebView, callbackId, gson.toJson(MessageToJsonObj(0, "没有登录")));
                    }
                    break;
                // These two names, like closeAppLogin below, are accepted without sending any
                // reply.
                case "openWindowNeedLogin":
                case "getUnloadInfo":
                    break;
                case "playRewardVideo":
                    LOG.logI(TAG, "JS接口：playRewardVideo");
                    getInfo = gson.fromJson(json, GetInfoDefault.class);
                    callbackId=getInfo.getCallbackId();
                    // The args are cast to String, so a non-string argument throws and is caught
                    // with an empty error message.
                    playAdVideo(callbackId,gson,(String) getInfo.getArgs(),this);
                    break;
                case "logout":
                    LOG.logI(TAG, "JS接口：退出登录");
                    getInfo = gson.fromJson(json, GetInfoDefault.class);
                    callbackId = getInfo.getCallbackId();
                    errorMsg = "退出登录失败";
                    //清理保存在本地的用户信息
                    UserManager.getInstance().clearUserInfo(this);

                    // 重置隐私协议勾选状态
                    SystemUtils.saveLoginIsCheck(this, false);
                    // After 700 ms a ReLogin event is posted, which logs out of the SDK and
                    // restarts the process through reStartActivity. The user data and the privacy
                    // check are cleared before that, so the restarted app does not log in
                    // automatically.
                    rl_login.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //调需要登录的方法
                            EventBus.getDefault().post("relogin", ReLogin);
                        }
                    }, 700);
                    break;
                case "setClipboard":
                    LOG.logI(TAG, "JS接口：复制到粘贴板");
                    GetInfoDefault getClipboardInfo = gson.fromJson(json, GetInfoDefault.class);
                    ClipboardManager cm = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the text form of args; a missing args value throws and, with
                    // callbackId still 0, no reply is sent.
                    cm.setText(getClipboardInfo.getArgs().toString());
                    break;
                case "closeAppLogin":
                    LOG.logI(TAG, "JS接口：关闭登录UI");
                    break;
                // Reached only when '#' is the first character, since the method name is then
                // empty.
                case "":
                    LOG.logI(TAG, "JS接口：");

                    break;
                default:


            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure reply needs a positive callbackId; the page then gets result 0 with the
            // error text of the case that failed.
            if (callbackId > 0) {
                JSCallbackResultUtil.sendCallbackResult(infoWebView, callbackId, gson.toJson(MessageToJsonObj(0, errorMsg)));
            }
        }
    }

    /**
     * Wraps a result code and message in PostInfoResultMsg so it can be serialized back to the
     * page.
     */
    private PostInfoResultMsg MessageToJsonObj(int result, String msg) {
        PostInfoResultMsg message = new PostInfoResultMsg();
        message.setResult(result);
        message.setMsg(msg);
        return message;
    }

    /**
     * The back key runs the SDK exit with its own one-off callback rather than sdkCallback; that
     * callback ends the app only when resultCode is 0, and the method returns false. Other keys
     * get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听某一个键盘点击的事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 退出SDK
            DALVADEXHelper.getInstance().exit(this, new IDHSDKCallback() {
                @Override
                public void onDALVADEXResult(int requestCode, int resultCode, String resultData) {
                    if (resultCode == 0)
                        App.getInstance().exitApp();// 退出游戏
                }
            });
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void playAdVideo(final int callbackId, final Gson gson, final String gameAdType, Activity activity) {
        LOG.logI(TAG,"playAdVideo");

    }
    private boolean mHasShowDownloadActive = false;
    private boolean mIsExpress = false;
    private boolean mIsLoaded = false;
    private boolean mIsPlaySuccess = false;
    private int testCount = 1;
    private static final String TAG ="SdwActivity";

    /**
     * Handles init (0), login (1), exit (3), logout (4) and anti-addiction logout (32) results;
     * other request codes are ignored.
     */
    private class DALVADEXCallback implements IDHSDKCallback {
        @Override
        public void onDALVADEXResult(int requestCode, int resultCode, String resultData) {
            LOG.logI(TAG, "dh.requestCode" + requestCode);
            LOG.logI(TAG, "dh.resultCode" + resultCode);
            LOG.logI(TAG, "dh.resultData" + resultData);
            switch (requestCode) {
                case 0: // 初始化
                    LOG.logI(TAG, "dh.sdk.init.ok");
                    // isInit switches the back button to the SDK exit flow, and login() starts
                    // right away if the privacy box is already ticked.
                    isInit = true;
                    login();
                    break;
                case 1: // 登录
                    LOG.logI(TAG, "dh.登录结果" + resultData);
                    // Only resultCode 0 goes on to server verification; the raw JSON is wrapped in
                    // a bean so checkLoginReturn can parse it.
                    if (resultCode == 0) {
                         LOG.logI(TAG, "welcome uid:" + DHJsonUtils.fromJson(resultData).optString("accountid"));

                        DALVADEXCallbackBean bean = new DALVADEXCallbackBean();
                        bean.setIsOk(true);
                        bean.setRequestCode(requestCode);
                        bean.setResultCode(resultCode);
                        bean.setResultData(resultData);
                        checkLoginReturn(bean);
                    }else{
                        LOG.logI(TAG, "登录error:resultCode="+resultCode);
                    }
                    break;
                case 4: // 登出
                    LOG.logI(TAG, "dh.登出成功1");
                    break;
                case 3: // 退出
                    LOG.logI(TAG, "dh.退出app");
                    // A confirmed exit clears the user and the privacy check before ending the
                    // app, so the next start needs the box ticked again before logging in.
                    if (resultCode == 0) {
                        LOG.logI(TAG, "退出登录4——防沉迷");
                        UserManager.getInstance().clearUserInfo(SdwActivity.this);
                        SystemUtils.saveLoginIsCheck(SdwActivity.this, false);
                        App.getInstance().exitApp();
                    }
                    break;
                case 32:  // 防沉迷系统生效，账号登出
                    LOG.logI(TAG, "dh.防沉迷系统生效，账号登出");
                    try {
                        JSONObject result = DHJsonUtils.fromJson(resultData);
                        // Only an action of "logout" forces the logout. It clears the same state
                        // as exit but posts ReLogin, which restarts the process instead of
                        // quitting; JSON errors are caught and printed.
                        if (result != null && "logout".equals(result.optString("action"))) {
                            LOG.logI(TAG, "退出登录5——防沉迷");
                            MyToast.showToast(SdwActivity.this, "防沉迷系统生效");
                            UserManager.getInstance().clearUserInfo(SdwActivity.this);
                            SystemUtils.saveLoginIsCheck(SdwActivity.this, false);
                            EventBus.getDefault().post("relogin", ReLogin);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
