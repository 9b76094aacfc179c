/*
 * Decides what happens after a login, using the userinfo.indulge block inside the login JSON.
 * handleLogin reads the account's real-name status and the required real-name level. It then
 * either reports success, shows guests a bind-or-switch dialog, or passes normal accounts to
 * checkRealName. checkRealName shows the ID-card dialog to unverified accounts and sends verified
 * ones to checkIndulgeLevel. checkIndulgeLevel uses the anti-addiction flag and level to report
 * success (with an optional toast and heartbeat) or to block with the health-tips dialog. The
 * dialog listener and HTTP callback classes call back into the two package-private checks on this
 * single instance.
 */
package com.dalvadex.login.account;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dalvadex.login.common.entities.LoginReturn;
import com.dh.update.DHHeartbeatManager;
import com.dalvadex.login.common.listener.LinkListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.login.dialog.Dialog;
import com.dalvadex.login.dialog.HealthGameTipsDialog;
import com.dalvadex.login.dialog.IdcardDialog;
import com.dalvadex.sdk.DALVADEXPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginCheckManager {

    /**
     * Created eagerly, and the constructor is private, so every caller shares this one instance.
     */
    private static LoginCheckManager instance = new LoginCheckManager();

    private LoginCheckManager() {

    }

    public static LoginCheckManager getInstance() {
        return instance;
    }

    /**
     * Looked up on each call, so dialogs and toasts use whatever activity the platform currently
     * holds.
     */
    private static Activity getActivity(){
        return DALVADEXPlatform.getInstance().getActivity();
    }

    /**
     * 开启心跳
     */
    private void startHeartbeat(String loginData) {
        // Heartbeat results are forwarded to the platform's callback when one is registered;
        // otherwise they are only logged.
        DHHeartbeatManager.autoStart(DALVADEXPlatform.getInstance().getActivity(), loginData,new IDHSDKCallback() {
            @Override
            public void onDALVADEXResult(int requestCode,int resultCode, String data) {
                Log.d("心跳:" + data);
                if (DALVADEXPlatform.getInstance().mDalvadexCallback != null) {
                    DALVADEXPlatform.getInstance().mDalvadexCallback.onDALVADEXResult(requestCode, resultCode, data);
                } else {
                    Log.e("mDalvadexCallback is null");
                }
            }
        });
    }

    public static void stopHeartbeat() {
        Log.d("stopHeartbeat");
        DHHeartbeatManager.stopHeartbeat();
    }


    /**
     * loginListener must be non-null, because the early success paths call it without a check.
     * Example: logintype 10, isRealNameAuth 0 and realNameAuthLevel 1 lead to the guest dialog
     * with a skip option; the same values with logintype 3 lead to the ID-card dialog.
     */
    public final void handleLogin(final String datum, final LoginListener loginListener) {
        // getUserinfo returns null when datum is not JSON or has no userinfo. In that case the
        // login succeeds with no real-name or anti-addiction checks.
        JSONObject userInfo = getUserinfo(datum);
        if(userInfo == null){
            Log.d("跳过防沉迷");
            loginListener.onLoginSuccess(datum);
            return;
        }
        // Reparsing cannot return null here, because getUserinfo has already parsed the same
        // string. optInt gives 0 for a missing logintype, so the account counts as a non-guest.
        final int logintype = toJsonObject(datum).optInt("logintype");
        Log.d("当前登录类型:"+logintype+((logintype==10?"|游客":"|其他账号")));
        final JSONObject indulge = userInfo.optJSONObject("indulge");
        if(indulge == null){
            Log.d("跳过防沉迷");
            loginListener.onLoginSuccess(datum);
            return;
        }
        final int realNameAuthLevel;
        final int indulgeLevel;

        // These two fields are required: getInt throws when either is missing or not numeric, and
        // the login then succeeds unchecked. The fields below use optInt, which defaults to 0. So
        // a missing isRealNameAuth counts as unverified and a missing indulge counts as not under
        // anti-addiction.
        try {
            realNameAuthLevel =  indulge.getInt("realNameAuthLevel") ;
            indulgeLevel =  indulge.getInt("indulgeLevel");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("跳过防沉迷");
            loginListener.onLoginSuccess(datum);
            return;
        }
        final int bindPhone = indulge.optInt("bindPhone");
        final int indulges = indulge.optInt("indulge");
        final int isRealNameAuth = indulge.optInt("isRealNameAuth");
        final int isAdult = indulge.optInt("isAdult");
        final int age = indulge.optInt("age");
        final int heartbeatValue = indulge.optInt("heartbeatValue");
        final String sdkInfo = indulge.optString("sdkInfo");

        Log.d("indulge values " + bindPhone + " " + indulges + " " + heartbeatValue);
        Log.d("realNameAuthLevel:" + realNameAuthLevel
                + "|indulgeLevel:" + indulgeLevel
                + "|indulges:" + indulges
                + "|isRealNameAuth:" + isRealNameAuth
                + "|isAdult:" + isAdult
                + "|age:" + age);

        // Any non-zero isRealNameAuth counts as verified here and skips straight to the
        // anti-addiction check.
        if (isRealNameAuth == 0) {//未实名
            if (realNameAuthLevel == 0) {//不开启实名认证

                if (loginListener != null) {
                    loginListener.onLoginSuccess(datum);
                }

                // With real-name checks off, the heartbeat starts only when heartbeatValue is 1.
                if (heartbeatValue == 1) {
                    Log.d("dh start heartbeat");
                    startHeartbeat(datum);
                }
            } else if (realNameAuthLevel == 1 || realNameAuthLevel == 2) {

                // Guests are asked to bind or switch accounts instead of getting the ID-card
                // dialog.
                if(logintype == 10){//游客账号
                    showGuestBindDialog(datum,sdkInfo,indulges,indulgeLevel,heartbeatValue,realNameAuthLevel,loginListener);
                }else{//正常账号登录
                    checkRealName(datum,loginListener);
                }
            } else {//realNameAuthLevel：未知
                // For an unrecognised level, e.g. 3, the login succeeds without starting the
                // heartbeat.
                Log.e("unknow realNameAuthLevel : " + realNameAuthLevel);
                loginListener.onLoginSuccess(datum);
            }
        } else {//已实名
            //检查防沉迷
             checkIndulgeLevel(datum,sdkInfo,indulges,indulgeLevel,heartbeatValue,loginListener);
        }

    }



    /**
     * Only level 1 gives the dialog a skip option. DialogClickHandler keeps the values so that
     * skipping, linking or switching can resume the checks.
     */
    private void showGuestBindDialog(final String datum, final String sdkInfo, final int indulges, final int indulgeLevel, final int heartbeatValue,final int realNameAuthLevel, final LoginListener loginListener){
        final Activity activity = getActivity();
        Log.d("doGuest");
        String tips = "当前账号是游客账号 , 请绑定账号或者切换已实名账号";
        String title = "提示";
        String btn1 = "切换账号";
        String btn2 = "绑定账号";

        boolean bSkipRealName = realNameAuthLevel == 1;//是否显示跳过按钮


        Dialog mDialog = Dialog.newInstance(title,tips,btn1,btn2,bSkipRealName);
        mDialog.setClickListener(new DialogClickHandler(this,activity,loginListener,realNameAuthLevel,datum,sdkInfo,indulges,indulgeLevel,heartbeatValue));

        mDialog.showDialog(DALVADEXPlatform.getInstance().getActivity(), "doguest");
    }


    private void retryCheck(final String datum,final LoginListener loginListener){
        checkRealName(datum,loginListener);
    }


    /**
     * 检查防沉迷状态
     */
    void checkIndulgeLevel(final String datum,final String sdkinfo,final int indulges,final int indulgeLevel,final int heartbeatValue,final LoginListener loginListener){
        Log.d("checkIndulges indulges:" + indulges + ",indulgeLevel:" + indulgeLevel + ",heartbeatValue:" + heartbeatValue);
        Activity activity = getActivity();
        // Parsed up front but used only if the health-tips dialog is shown.
        final LoginReturn loginReturn = DHJsonUtils.fromJson(datum, LoginReturn.class);
        // indulges 0 always succeeds. indulges 1 succeeds at level 0, blocks at level 2, and at
        // level 1 depends on the remaining time. Example: indulges 1, level 1 and remainTime 0
        // show the health tips without a success callback; remainTime 30 succeeds, starts the
        // heartbeat if heartbeatValue is 1, and toasts sdkinfo. Any indulges other than 0 or 1, or
        // a level outside 0 to 2, matches no branch, so neither callback fires.
        if (indulges == 0) {//未进入防沉迷
            Log.d("未进入防沉迷");
            if (loginListener != null) {//发送登录成功回调
                loginListener.onLoginSuccess(datum);
            } else {
                Log.d("loginListener is null ");
            }

            // Outside anti-addiction, the sdkinfo message is shown only at level 2 and only when
            // it is non-empty.
            if (indulgeLevel == 2 && !DHTextUtils.isEmpty(sdkinfo)) {
                DHUIHelper.ShowToast(activity, sdkinfo);
            }

            if (heartbeatValue == 1) {
                Log.d("dh start heartbeat");//未进入防沉迷依然开启心跳
                startHeartbeat(datum);
            }
        } else if (indulges == 1) {// 进入防沉迷
            if (indulgeLevel == 0) {

                if (loginListener != null) {
                    loginListener.onLoginSuccess(datum);
                } else {
                    Log.d("loginListener is null ");
                }

                if (heartbeatValue == 1) {
                    Log.d("dh start heartbeat");
                    startHeartbeat(datum);
                }

            } else if (indulgeLevel == 1) {
                // Reads remainTime from the same datum. Only exactly 0 is treated as no time left.
                int time = getRemainTime(datum);
                if (time == 0) {//剩余时间为0
                    showHealthTips(loginReturn,sdkinfo,loginListener);
                } else {//还有剩余时间
                    if (loginListener != null) {
                        loginListener.onLoginSuccess(datum);
                    } else {
                        Log.d("loginListener is null ");
                    }

                    if (heartbeatValue == 1) {
                        Log.d("dh start heartbeat");
                        startHeartbeat(datum);
                    }

                    DHUIHelper.ShowToast(activity, sdkinfo+"");
                }

            } else if (indulgeLevel == 2) {
                // 显示提示框
                showHealthTips(loginReturn,sdkinfo,loginListener);
            }
        }
    }

    /**
     * 显示防沉迷对话框
     */
    private void showHealthTips(final LoginReturn loginReturn, final String sdkinfo, final LoginListener loginListener){
        // loginReturn must be non-null because isGuest is called on it. This dialog never reports
        // success itself; a login can only complete through the bind path's new handleLogin run.
        final Activity activity = getActivity();
        HealthGameTipsDialog healthGameTipsDialog = HealthGameTipsDialog.newInstance(sdkinfo, loginReturn.isGuest());
        healthGameTipsDialog.setMessageListener(new HealthGameTipsDialog.MessageListener() {


            //绑定账号: the guest becomes the bound account, whose login is checked as any login
            // (real name, anti-addiction) and then completes
            @Override
            public void onBandBtnClick() {
                DALVADEXPlatform.getInstance().link(activity, new LinkListener() {
                    @Override
                    public void onSuccess(String loginData) {
                        Log.e("loginData:" + loginData);

                        // The linked login is stored as user info and as the login result before
                        // its checks run. It therefore stays stored even if handleLogin then
                        // blocks it.
                        LoginReturn linkedLogin = DHJsonUtils.fromJson(LoginManager.formatLoginResult(loginData), LoginReturn.class);
                        LoginManager.saveUserInfo(activity, linkedLogin);
                        LoginManager.getInstance().saveLoginResult(activity, loginData);
                        handleLogin(LoginManager.formatLoginResult(loginData), loginListener);
                    }

                    @Override
                    public void onFail(String msg) {
                        // Link failure and cancellation pass straight to the listener, which must
                        // be non-null here.
                        loginListener.onLoginFail(msg);
                    }

                    @Override
                    public void onCancel() {
                        loginListener.onLoginCancel();
                    }
                });

            }

            @Override
            public void onChangeBtnClick() {
                Log.d("loginListener:" + loginListener.toString());
                // Switching accounts restarts login without notifying this listener.
                DALVADEXPlatform.getInstance().logout(activity);
                DALVADEXPlatform.getInstance().doLogin(activity);
            }

            @Override
            public void onCancel() {
                // Closing the dialog reports failure with sdkinfo as the message and then logs
                // out, so the blocked account does not stay signed in.
                if (loginListener != null) {
                    loginListener.onLoginFail(sdkinfo);
                }
                DALVADEXPlatform.getInstance().logout(activity);
            }
        });
        healthGameTipsDialog.showDialog(activity, "show HealthGameTipsDialog");
    }


    /**
     * Expects datum to contain userinfo.indulge, because neither object is null-checked here.
     * Unlike handleLogin, only isRealNameAuth equal to 1 counts as verified, and missing fields
     * default to 0 through optInt.
     */
    void checkRealName(final String datum,final LoginListener loginListener){
        final Activity activity = getActivity();
        JSONObject userinfo = getUserinfo(datum);
        JSONObject indulge = userinfo.optJSONObject("indulge");

        final int realNameAuthLevel = indulge.optInt("realNameAuthLevel");
        final int indulgeLevel = indulge.optInt("indulgeLevel");
        final int bindPhone = indulge.optInt("bindPhone");
        final int indulges = indulge.optInt("indulge");
        final int isRealNameAuth = indulge.optInt("isRealNameAuth");
        final int isAdult = indulge.optInt("isAdult");
        final int age = indulge.optInt("age");
        final int heartbeatValue = indulge.optInt("heartbeatValue");
        final String sdkInfo = indulge.optString("sdkInfo");

        if(isRealNameAuth == 1 ) {//实名了
            checkIndulgeLevel(datum,sdkInfo,indulges,indulgeLevel,heartbeatValue,loginListener);
        }else{//未实名
            final LoginReturn loginReturn = DHJsonUtils.fromJson(datum, LoginReturn.class);
            DHUIHelper.ShowToast(activity, "请进行实名认证");
            // The dialog receives the token and account id. RealNameDialogListener keeps the
            // captured values for whatever the user chooses.
            IdcardDialog dialog = IdcardDialog.newInstance(loginReturn.getToken(), loginReturn.getAccountid());

            dialog.setMessageListener(new RealNameDialogListener(this,loginListener,activity,realNameAuthLevel,datum,sdkInfo,indulges,indulgeLevel,heartbeatValue,loginReturn));
            dialog.showDialog(activity, "idcard");
        }
    }

 /**
  * Returns null for malformed JSON after printing the stack trace, so callers must check for null.
  */
 private static JSONObject toJsonObject(String datum){
     JSONObject json = null;
     try {
         json = new JSONObject(datum);
     } catch (JSONException e) {
         e.printStackTrace();
     }

     return json;
 }

    /**
     * Accepts userinfo either as a string holding JSON or as a nested object. The string form is
     * tried first and reparsed; the nested-object read happens only when getString throws.
     * Example: {"userinfo":"{\"indulge\":{}}"} is parsed from the string.
     */
    private JSONObject getUserinfo(String data){
        JSONObject json = toJsonObject(data);
        if(json == null || !json.has("userinfo")){
            Log.e("数据异常");
            return null;
        }
        JSONObject obj = null;
        String userinfoStr = "";
        try{
            userinfoStr= json.getString("userinfo");
            Log.d("userinfo:" + userinfoStr);
        }catch (JSONException e){
            try {
                obj = json.getJSONObject("userinfo");
            } catch (JSONException e1) {
                e1.printStackTrace();
                return null;
            }
        }

        if(obj != null){
            return obj;
        }

        try {
            // If the string is not valid JSON, obj stays null and null is returned.
            obj = new JSONObject(userinfoStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Expects datum to contain userinfo. indulge may be a string or an object, as in getUserinfo.
     * A missing remainTime gives 0. The value 90 is returned only when indulge cannot be read at
     * all, so the caller treats time as remaining.
     */
    private int getRemainTime(String data){
        JSONObject userinfo = getUserinfo(data);
        JSONObject indulge = null;
        try {
            indulge = new JSONObject(userinfo.getString("indulge"));
        } catch (JSONException e2) {
            try {
                indulge = userinfo.getJSONObject("indulge");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(indulge != null){
            return indulge.optInt("remainTime");
        }
        return 90;
    }
}
