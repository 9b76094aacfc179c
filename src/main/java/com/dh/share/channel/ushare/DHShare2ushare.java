/*
 * Umeng share channel. The private constructor reads the umeng_platform list from framework
 * configuration, registers app ids with PlatformConfig for each recognised entry and records the
 * enabled channel names, which become displayMedia for the share panel. init() configures Umeng
 * and reports 0,0 to the callback. shareLinks and sharePhoto store the activity and callback in
 * fields, then either share directly to one enabled platform or open the panel over displayMedia;
 * sharePhoto also falls back to DHSystemShare for platforms not enabled here. shareListener
 * reports outcomes to whichever callback the latest call stored, and onActivityResult passes
 * activity results on to UMShareAPI.
 */
package com.dh.share.channel.ushare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.share.ShareChannelBase;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.common.QueuedWork;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 友盟分享
 */
public class DHShare2ushare extends ShareChannelBase {
    /**
     * Created in the static initializer, so the constructor's configuration reading runs when the
     * class is first initialized.
     */
    private static DHShare2ushare sInstance = new DHShare2ushare();
    /**
     * Overwritten by init and each share call; shareListener and the toast use whatever was stored
     * last.
     */
    private Activity mActivity;
    private IDHSDKCallback mDalvadexCallback;
    /**
     * Channel names in the order their umeng_platform entries appear; share calls check membership
     * here before using Umeng.
     */
    private ArrayList<String> enabledChannels = new ArrayList<>();
    /**
     * Last requested platform name; null when the request map has no platform key.
     */
    public String platform = "";
    /**
     * Fixed name-to-SHARE_MEDIA table; a platform name absent here maps to null.
     */
    private Map<String, SHARE_MEDIA> mediaByChannel = new HashMap<>();
    /**
     * Same order as enabledChannels, one SHARE_MEDIA per enabled name.
     */
    private SHARE_MEDIA[] displayMedia;

    /**
     * Results are reported with first argument 6. The second argument is 0 on success and 1 on
     * error or cancel. mDalvadexCallback is the callback from the latest share call.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.d("开始分享 : platform" + platform);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("分享成功 : platform" + platform);
            // Success carries the SHARE_MEDIA name as the message.
            mDalvadexCallback.onDALVADEXResult(6, 0, platform + "");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Only a non-null throwable produces a log, toast or callback.
            if (t != null) {
                String msg = t.getMessage();
                Log.e("分享失败 : " + msg);
                // The toast needs both "2008" and the not-installed text in the message; the error
                // callback follows either way.
                if (!TextUtils.isEmpty(msg) && msg.contains("2008") && msg.contains("没有安装应用")) {
                    DHUIHelper.ShowToast(mActivity, "没有安装该应用");
                }
                mDalvadexCallback.onDALVADEXResult(6, 1, t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.d(platform + " 分享取消了");
            // Cancel is reported with the error code 1 and the platform name.
            mDalvadexCallback.onDALVADEXResult(6, 1, platform + " 分享取消了");
        }
    };

    @Override
    public String sdkVersion() {
        return "6.9.6";
    }

    private DHShare2ushare() {
        mediaByChannel.put("wechat", SHARE_MEDIA.WEIXIN);
        mediaByChannel.put("wechat_circle", SHARE_MEDIA.WEIXIN_CIRCLE);
        mediaByChannel.put("wechat_favorite", SHARE_MEDIA.WEIXIN_FAVORITE);
        mediaByChannel.put("qq", SHARE_MEDIA.QQ);
        mediaByChannel.put("qzone", SHARE_MEDIA.QZONE);
        mediaByChannel.put("sina", SHARE_MEDIA.SINA);

        // 从配置文件读取第三方分享参数，设置好各渠道参数，记录当前启用的分享渠道
        Bundle bundle = DHFramework.getInstance().getConf(mActivity).DATA;
        // The pipe is escaped because split takes a regex; "wechat|qq" yields two entries.
        String[] entries = bundle.getString("umeng_platform").split("\\|");
        for (String entry : entries) {
            Log.d(entry);
            // Entries are matched by contains, in this order, so "wechat_circle" also takes this
            // branch and one wechat entry enables both wechat and wechat_circle.
            if (entry.contains("wechat")) {// 微信
                String wx_appId = bundle.getString("wechat_appId");
                String wx_appSecret = "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx";// 伪参数
                // An empty or missing app id skips the channel, leaving it out of enabledChannels.
                if (!TextUtils.isEmpty(wx_appId)) {
                    Log.d("find wx_appId=" + wx_appId);
                    PlatformConfig.setWeixin(wx_appId, wx_appSecret);
                    Log.d("setWXFileProvider:" + CacheManager.getString("package_name") + ".fileprovider");
                    // The file provider authority is the cached package name plus ".fileprovider".
                    PlatformConfig.setWXFileProvider(CacheManager.getString("package_name") + ".fileprovider");
                    enabledChannels.add("wechat");
                    enabledChannels.add("wechat_circle");
                }
            } else if (entry.contains("qq")) {// QQ
                String qq_appId = bundle.getString("qq_appId");
                String qq_appKey = "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx";// 伪参数
                if (!TextUtils.isEmpty(qq_appId)) {
                    Log.d("find qq_appId=" + qq_appId);
                    // qq and qzone read the same qq_appId and set the same QQ config.
                    PlatformConfig.setQQZone(qq_appId, qq_appKey);
                    PlatformConfig.setQQFileProvider(CacheManager.getString("package_name") + ".fileprovider");
                    Log.d("setQQFileProvider:" + CacheManager.getString("package_name") + ".fileprovider");
                    enabledChannels.add("qq");
                }
            } else if (entry.contains("qzone")) {// QQ空间
                String qq_appId = bundle.getString("qq_appId");
                String qq_appKey = "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx";// 伪参数
                if (!TextUtils.isEmpty(qq_appId)) {
                    Log.d("find qq_appId=" + qq_appId);
                    PlatformConfig.setQQZone(qq_appId, qq_appKey);
                    PlatformConfig.setQQFileProvider(CacheManager.getString("package_name") + ".fileprovider");
                    enabledChannels.add("qzone");
                }
            } else if (entry.contains("sina")) {
                String sina_appKey = bundle.getString("sina_appKey");
                String sina_appSecret = "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx";// 伪参数
                // A missing sina_redirectUrl falls back to the weibo default page.
                String sina_redirect_url = bundle.getString("sina_redirectUrl", "https://api.weibo.com/oauth2/default.html");
                if (!TextUtils.isEmpty(sina_appKey)) {
                    Log.d("find sina_appKey=" + sina_appKey);
                    PlatformConfig.setSinaWeibo(sina_appKey, sina_appSecret, sina_redirect_url);
                    PlatformConfig.setSinaFileProvider(CacheManager.getString("package_name") + ".fileprovider");
                    enabledChannels.add("sina");
                }
            }
        }
        // 当前启动的渠道
        displayMedia = new SHARE_MEDIA[enabledChannels.size()];
        // For "wechat|qq" with both ids set, enabledChannels is wechat, wechat_circle, qq and
        // displayMedia is WEIXIN, WEIXIN_CIRCLE, QQ.
        for (int i = 0; i < enabledChannels.size(); i++) {
            displayMedia[i] = mediaByChannel.get(enabledChannels.get(i));
        }
    }


    public static DHShare2ushare getInstance() {
        return sInstance;
    }

    @Override
    public void init(Activity activity, IDHSDKCallback dalvadexCallback) {
        this.mActivity = activity;
        this.mDalvadexCallback = dalvadexCallback;
        // 友盟日志开关
        boolean openLog = DHFramework.getInstance().getConf(activity).DATA.getBoolean("dh_log");
        UMConfigure.setLogEnabled(openLog);
        // 友盟
        String key = DHFramework.getInstance().getConf(activity).DATA.getString("UMENG_APPKEY");
        // Initializes Umeng on the application context with the configured UMENG_APPKEY.
        UMConfigure.init(mActivity.getApplicationContext(), key, "umeng", 1, "");

        // 友盟参数
        UMShareConfig config = new UMShareConfig();
        // Share options are built first, then applied to UMShareAPI; 0,0 "operation ok" is
        // reported afterwards.
        config.isNeedAuthOnGetUserInfo(false);
        // 是否打开分享编辑页
        config.isOpenShareEditActivity(true);
        // 新浪授权方式
        config.setSinaAuthType(1);

        QueuedWork.isUseThreadPool = false;
        UMShareAPI.get(mActivity.getApplicationContext()).setShareConfig(config);
        // 回调err码
        dalvadexCallback.onDALVADEXResult(0, 0, "operation ok");
    }

    @Override
    public void shareLinks(Activity activity, HashMap<String, String> data, IDHSDKCallback callback) {
        // Stored so shareListener reports this share to this caller.
        mActivity = activity;
        mDalvadexCallback = callback;
        // 分享平台
        platform = data.get("platform");
        // 标题
        String url = data.get("contentURL");
        // Missing keys give null title, image URL or description.
        String title = data.get("contentTitle");
        String imgUrl = data.get("imageURL");
        String description = data.get("contentDescription");
        // 分享内容
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        // A thumbnail is set only when imageURL is non-empty.
        if (!TextUtils.isEmpty(imgUrl)) {
            UMImage image = new UMImage(mActivity, imgUrl);
            web.setThumb(image);
        }
        web.setDescription(description);
        // 调起分享
        if (!DHTextUtils.isEmpty(platform)) {
            Log.d("platform:" + platform);
            // A platform that configuration did not enable has no Umeng platform to share to.
            if (!enabledChannels.contains(platform)) {
                mDalvadexCallback.onDALVADEXResult(6, 1, platform + " 分享平台未启用");
                return;
            }
            // Direct share to the SHARE_MEDIA mapped from the enabled name.
            new ShareAction(mActivity).setCallback(shareListener).setPlatform(mediaByChannel.get(platform)).withMedia(web).share();
        } else {
            // With no platform, the share panel opens over displayMedia with the same listener.
            Log.d("分享面板分享,list:" + displayMedia.toString());
            //设置要分享的参数
            new ShareAction(mActivity).setCallback(shareListener).setDisplayList(displayMedia).withMedia(web).open();
        }

    }

    @Override
    public void sharePhoto(Activity activity, HashMap<String, Object> data, IDHSDKCallback callback) {
        mActivity = activity;
        mDalvadexCallback = callback;
        // 分享平台
        platform = (String) data.get("platform");
        // 标题
        String title = (String) data.get("contentTitle");
        String imageURI = (String) data.get("imageURI");
        String description = (String) data.get("contentDescription");
        String text = (String) data.get("text");
        // 分享内容
        UMImage image;
        // A non-empty imageURI is turned into a File from its path; otherwise the image comes from
        // the "bitmap" entry.
        if (!DHTextUtils.isEmpty(imageURI)) {
            Uri uri = Uri.parse(imageURI);
            image = new UMImage(mActivity, new File(uri.getPath()));
        } else {
            Bitmap bitmap = (Bitmap) data.get("bitmap");
            image = new UMImage(mActivity, bitmap);
        }
        // The image serves as its own thumbnail.
        image.setThumb(image);
        image.setTitle(title);
        image.setDescription(description);
        // 调起分享
        if (!DHTextUtils.isEmpty(platform)) {
            Log.d("platform:" + platform);
            // Enabled names go through Umeng; any other name is handed to DHSystemShare together
            // with the text.
            if (enabledChannels.contains(platform)) {
                Log.d("umeng指定分享");
                new ShareAction(mActivity).withMedia(image).setPlatform(mediaByChannel.get(platform)).setCallback(shareListener).share();
            } else {
                Log.d("系统指定分享");
                if (!DHTextUtils.isEmpty(imageURI)) {
                    // The system share receives the caller's URI unchanged.
                    new DHSystemShare().doSystemSharePhoto(mActivity, platform, text, Uri.parse(imageURI));
                } else {
                    Bitmap bitmap = (Bitmap) data.get("bitmap");
                    // The bitmap is first inserted into MediaStore, so the system share receives a
                    // content URI. A failed insert gives no URI and fails the share.
                    String saved = MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), bitmap, null, null);
                    if (saved == null) {
                        mDalvadexCallback.onDALVADEXResult(6, 1, "图片保存失败");
                        return;
                    }
                    new DHSystemShare().doSystemSharePhoto(mActivity, platform, text, Uri.parse(saved));
                }
            }
        } else {
            Log.d("分享面板分享,list:" + displayMedia.toString());
            // Panel sharing attaches the text as well as the image.
            new ShareAction(mActivity).setCallback(shareListener).setDisplayList(displayMedia).withText(text).withMedia(image).open();
        }
    }

    @Override
    public void shareVideo(Activity activity, HashMap<String, String> data, IDHSDKCallback callback) {
        mActivity = activity;
        mDalvadexCallback = callback;
        // Stores the activity and callback, logs, and reports no result.
        Log.d("暂未接入友盟视频分享");
    }

    @Override
    public void onActivityResult(Activity activity, int req, int resultCode, Intent data) {
        Log.d("友盟收到onActivityResult,req:" + req + ",resultCode:" + resultCode);
        // Forwards the result to UMShareAPI for the given activity's context.
        UMShareAPI.get(activity).onActivityResult(req, resultCode, data);
    }

}
