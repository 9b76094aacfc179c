/*
 * Stand-in for TapTap's paid-game licence check (not served by a package registry), written for
 * this project from its caller (DHPlatform2taptap "checkLicense").
 *
 * It ALWAYS refuses: there is no TapTap purchase to check against, so the game is never reported
 * as licensed and nothing passes it. check() shows a dialog saying the licence could not be
 * verified. With forceCheck true the dialog cannot be dismissed and its only button, "退出游戏",
 * finishes the activity; with false it can be closed ("关闭"), still unlicensed.
 * There is no setter, test-only or otherwise.
 */
package com.taptap.pay.sdk.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

public final class TapLicenseHelper {

    private static final String TAG = "TapLicenseStandIn";

    private TapLicenseHelper() {
    }

    public static void check(final Activity activity, final boolean forceCheck) {
        Log.w(TAG, "licence refused for " + activity.getPackageName());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("未获得正版授权")
                .setMessage("无法验证本游戏的 TapTap 购买授权，请在 TapTap 购买正版后再进入游戏")
                .setCancelable(!forceCheck);
        if (forceCheck) {
            builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            });
        } else {
            builder.setPositiveButton("关闭", null);
        }
        builder.show();
    }
}
