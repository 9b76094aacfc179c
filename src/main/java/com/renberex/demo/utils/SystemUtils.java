/*
 * Collects device and app details, with lookups returning "" or 0 when a value cannot be read. It
 * also keeps two boolean flags in one private SharedPreferences file. The flags are written with
 * commit, so each value is on disk when the call returns. isFirstOpenApp both reads its flag and
 * clears it, so only the first call ever sees true.
 */
package com.renberex.demo.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 设备信息、应用信息，以及保存在本地的开关（隐私协议勾选、首次打开）
 */
public class SystemUtils {
    private static final String TAG = "SystemUtils";

    /**
     * 本地开关保存在这个SharedPreferences文件里
     */
    private static final String SP_NAME = "sdw_settings";
    private static final String KEY_LOGIN_IS_CHECK = "login_is_check";
    private static final String KEY_FIRST_OPEN_APP = "first_open_app";

    private static SharedPreferences getSp(Context context) {
        // Both flags share this one MODE_PRIVATE file, which only this app can read.
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 隐私协议是否已勾选，默认未勾选
     */
    public static boolean loginIsCheck(Context context) {
        // Returns false until saveLoginIsCheck has stored a value.
        return getSp(context).getBoolean(KEY_LOGIN_IS_CHECK, false);
    }

    /**
     * 保存隐私协议勾选状态。用commit同步写入：调用方有时紧接着就结束进程。
     */
    public static void saveLoginIsCheck(Context context, boolean isCheck) {
        getSp(context).edit().putBoolean(KEY_LOGIN_IS_CHECK, isCheck).commit();
    }

    /**
     * 是否第一次打开应用：第一次调用返回true并记下，以后都返回false
     */
    public static boolean isFirstOpenApp(Context context) {
        SharedPreferences sp = getSp(context);
        boolean first = sp.getBoolean(KEY_FIRST_OPEN_APP, true);
        if (first) {
            // Stores false before returning true, so any later call, in this process or a later
            // one, returns false; with nothing stored, the default true marks the first open.
            sp.edit().putBoolean(KEY_FIRST_OPEN_APP, false).commit();
        }
        return first;
    }

    /**
     * 状态栏高度（px），取不到时为0
     */
    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        // Looks up the system dimension by name in the "android" package; an id of 0 means the
        // resource was not found.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return res.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 设备标识：Android 10以下且有READ_PHONE_STATE权限时取IMEI，否则取ANDROID_ID，都取不到为""
     */
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            // From Android 10 (Q) onward, ordinary apps cannot read the device id, so the IMEI
            // path is tried only below Q and only when READ_PHONE_STATE is granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    && context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    imei = tm.getDeviceId();
                }
            }
        } catch (Exception e) {
            // A SecurityException or any other failure is only logged, leaving imei null so that
            // ANDROID_ID is tried next.
            LOG.logW(TAG, "getIMEI：" + e.toString());
        }
        // Also covers getDeviceId returning null or "" on devices without telephony.
        if (TextUtils.isEmpty(imei)) {
            try {
                imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                LOG.logW(TAG, "getAndroidId：" + e.toString());
            }
        }
        return imei == null ? "" : imei;
    }

    /**
     * 手机型号
     */
    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * 系统版本，例如"14"
     */
    public static String getPhoneOSVERSION() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns null when the package is not found; the callers turn that into "" or 0.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LOG.logW(TAG, "getPackageInfo：" + e.toString());
            return null;
        }
    }

    /**
     * 应用版本名（versionName），取不到为""
     */
    public static String getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null || info.versionName == null) {
            return "";
        }
        return info.versionName;
    }

    /**
     * 应用版本号（versionCode），取不到为0
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null) {
            return 0;
        }
        return info.versionCode;
    }

    /**
     * 当前网络类型："WIFI"、"2G"、"3G"、"4G"、"5G"，其他连接为系统给的类型名，没有网络为""
     */
    public static String GetNetworkType(Context context) {
        String type = "";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null ConnectivityManager is treated as having no network, which gives "".
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // Only a connected network counts; a network that is still connecting gives "".
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    type = "WIFI";
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    type = getMobileType(info);
                } else {
                    // Other connection types, such as ethernet, report the system's type name; a
                    // null name is turned into "" by the final return.
                    type = info.getTypeName();
                }
            }
        } catch (Exception e) {
            LOG.logW(TAG, "GetNetworkType：" + e.toString());
        }
        return type == null ? "" : type;
    }

    private static String getMobileType(NetworkInfo info) {
        // Maps the mobile subtype to a generation label; for example, NETWORK_TYPE_LTE gives "4G",
        // HSPAP gives "3G", and IWLAN is counted as 4G here.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                // Unknown or newer subtypes keep the system's subtype name, falling back to
                // "MOBILE" when that name is empty.
                String name = info.getSubtypeName();
                return TextUtils.isEmpty(name) ? "MOBILE" : name;
        }
    }
}
