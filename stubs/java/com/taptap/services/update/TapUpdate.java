/*
 * Stand-in for the TapTap update SDK (not served by a package registry), written for this project
 * from its callers (DHPlatform2taptap, DHPlatform2taptap3).
 *
 * What it does: updateGame compares the version TapTap has published for this game with the
 * installed versionName. With nothing newer published (the default: the stand-in knows of no
 * store release) it does nothing. Otherwise it shows a forced-update dialog: "立即更新" opens the
 * game's store page (market://details?id=<package>) and "取消" answers onCancel().
 *
 * Test-only setter (TapTap's part; nothing in the project calls it): setPublishedVersion(name)
 * sets the version TapTap has published; null means none. It stays in force until set back.
 */
package com.taptap.services.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

public final class TapUpdate {

    private static final String TAG = "TapUpdateStandIn";

    private static volatile String publishedVersion;

    private TapUpdate() {
    }

    public static void updateGame(final Activity activity, final TapUpdateCallback callback) {
        final String published = publishedVersion;
        String installed = installedVersion(activity);
        if (published == null || published.equals(installed)) {
            Log.d(TAG, "no newer version published (installed " + installed + ")");
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage("新版本 " + published + " 已发布（当前 " + installed + "），请更新后继续游戏")
                .setCancelable(false)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.w(TAG, "no store app to open: " + e);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .show();
    }

    /** Test only: the version TapTap has published for this game; null for none. */
    public static void setPublishedVersion(String versionName) {
        publishedVersion = versionName;
    }

    private static String installedVersion(Activity activity) {
        try {
            return String.valueOf(activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
