/*
 * Subclasses the framework application so that, once created, it is a static singleton and copies
 * manifest meta-data into static configuration fields that other classes read, such as areaId in
 * MainActivity's role report. It also tracks the activities that register and unregister
 * themselves. The lookup, close and exit methods only see activities in that set. exitApp finishes
 * every live tracked activity and then kills the process.
 */
package com.renberex.demo;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dh.framework.app.DHApplication;
import com.renberex.demo.utils.LOG;

import java.util.HashSet;
import java.util.Set;

public class App extends DHApplication {
    private static final String TAG = "App";

    /**
     * SDK userAgent
     */
    public static final String userAgent = "ONE-GAME-APP  Brightwave";
    /**
     * 当前主体包的编译时间
     */
    public static final String compileTime = "20161120";
    /**
     * 当前主体包默认渠道
     */
    public static final String defaultSubVerChannel = "renberex";

    /**
     * 渠道号，从meta-data的sdw_channelId读取
     */
    public static int ChannelId = 10006;

    /**
     * 广告开关，从meta-data的sdw_openAd读取
     */
    public static boolean openAd = false;

    /**
     * 百度统计重启标识
     */
    public static boolean gotoRestartApp_baidu = false;
    /**
     * 微信appid
     */
    public static String WeChatAppId = "";

    /**
     * appid
     */
    public static int appid = 1396987728;

    /**
     * 分组id
     */
    public static int gId = 1145326931;

    /**
     * 服务器区域id，默认为1
     */
    public static int areaId = 1;

    // TrackingIO appKey
    public static String appKeyTrackingIO = "";

    /**
     * 从meta-data的dh_channelName读取
     */
    public static String ChannelName = "";


    /**
     * Null until the first registerActivity call, so every reader checks for null. Being a
     * HashSet, a duplicate registration keeps one entry. Finishing an activity does not remove it;
     * only unregisterActivity does.
     */
    private Set<Activity> allActivities;


    /**
     * Null until onCreate runs, so getInstance returns null before the application is created.
     */
    private static App instance;

    /**
     * 返回实例对象
     *
     * @return the app
     */
    public static synchronized App getInstance() {
        return instance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned after super.onCreate and before initData, so getInstance already returns this
        // object while meta-data is being read.
        instance = this;
        initData();
    }

    private void initData() {
        initChannelId();
        LOG.logI(TAG, "packageName1428：" + getPackageName());
    }

    /**
     * Missing keys fall back as follows: ChannelId and gId become 0, replacing their field
     * initializers; openAd becomes false; areaId keeps its current value (1 unless changed); and
     * the strings become empty. If the package lookup throws, the trace is printed and every field
     * keeps its initializer.
     */
    private void initChannelId() {
        try {
            ApplicationInfo info = this.getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            ChannelId = info.metaData.getInt("sdw_channelId", 0);
            openAd = info.metaData.getBoolean("sdw_openAd", false);
            gId = info.metaData.getInt("sdw_gId", 0);
            areaId = info.metaData.getInt("areaId", App.areaId);
            WeChatAppId = info.metaData.getString("wechat_appId", "");
            ChannelName = info.metaData.getString("dh_channelName", "");
            LOG.setShowLog(info.metaData.getBoolean("dh_log", false));
            LOG.logI(TAG, "App.ChannelName=" + ChannelName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }


    /**
     * 把当前的activity添加到集合里
     *
     * @param activity
     */
    public void registerActivity(Activity activity) {
        if (allActivities == null) {
            allActivities = new HashSet<>();
        }
        allActivities.add(activity);
    }

    /**
     * 把当前的activity从集合中删除
     *
     * @param activity
     */
    public void unregisterActivity(Activity activity) {
        if (allActivities != null) {
            allActivities.remove(activity);
        }
    }

    /**
     * 通过class名判断是否有这个页面
     *
     * @param classString
     * @return
     */
    public boolean hasActivity(String classString) {
        // Compares fully qualified class names, so "com.renberex.demo.MainActivity" matches but
        // "MainActivity" alone does not. Returns false when nothing was ever registered or the set
        // is empty.
        if (allActivities != null && allActivities.size() > 0) {
            for (Activity activity : allActivities) {
                if (activity != null) {
                    String activityName = activity.getClass().getName();
                    if (activityName.equals(classString)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * 关闭所有页面，并杀死应用程序
     */
    public void exitApp() {
        if (allActivities != null) {
            synchronized (allActivities) {
                for (Activity activity : allActivities) {
                    // Skips activities already finishing, so finish is requested at most once per
                    // activity here.
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        }
        // The process ends only after every live tracked activity has been asked to finish.
        // System.exit(0) follows as a second exit call.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }


    /**
     * 关闭除MainActivity以外的页面
     */
    public void closeChildWebView() {
        // Finishes every live tracked activity whose class name differs from the given string.
        // Those activities stay in the set until they unregister. closeAllChildPages below runs
        // the same logic.
        if (allActivities != null) {
            synchronized (allActivities) {
                for (Activity activity : allActivities) {
                    if (activity != null && !activity.isFinishing()) {
                        String activityName = activity.getClass().getName();
                        if (!activityName.equals("com.sdw.flash.game.ui.activitys.MainActivity")) {
                            activity.finish();
                        }
                    }
                }
            }
        }
    }
    /**
     * 关闭子页面的方法
     */
    public void closeAllChildPages() {
        if (allActivities != null) {
            synchronized (allActivities) {
                for (Activity activity : allActivities) {
                    if (activity != null && !activity.isFinishing()) {
                        String activityName = activity.getClass().getName();
                        if (!activityName.equals("com.sdw.flash.game.ui.activitys.MainActivity")) {
                            activity.finish();
                        }
                    }
                }
            }
        }
    }

}
