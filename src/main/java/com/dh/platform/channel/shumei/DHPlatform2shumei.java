/*
 * Registers a startup observer with InitManager when the class is loaded, and the observer sets up
 * the SmAntiFraud device-fingerprint SDK. When InitManager calls the observer's init, it finds the
 * name of the current process and stops unless that name equals the package name. It then builds
 * an SmOption from the app's meta-data and the cached channel id. It registers a callback that
 * stores the resulting device id in CacheManager under "shumei_deviceid", and then creates the
 * SDK.
 */
package com.dh.platform.channel.shumei;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.InitManager;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.log.DHLogger;
import com.dh.logsdk.log.Log;
import com.ishumei.smantifraud.SmAntiFraud;

import java.util.HashSet;

/**
 * The instance holds no fields. Loading this class runs the static block below, and that block is
 * what registers the observer.
 */
public class DHPlatform2shumei {
    private static final String TAG = "DHUnion#smlog";
    private static final DHPlatform2shumei INSTANCE = new DHPlatform2shumei();

    public static DHPlatform2shumei getInstance() {
        return INSTANCE;
    }

    private DHPlatform2shumei() {
    }

    static {
        // Runs once per class load, so the observer is registered a single time for each loaded
        // copy of this class.
        InitManager.registerObserver(new CacheManager.Observer() {
            @Override
            public void init(Context context) {

                Log.w(TAG,"start init");
                String processName = null;
                // 注意 android.os.Process 是 Android 包下的 Process
                int pid = android.os.Process.myPid();
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Scans the running processes for the entry whose pid matches this one. If none
                // matches, processName stays null.
                for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                    if (appProcess.pid == pid) {
                        processName = appProcess.processName;
                        break;
                    }
                }
                // 仅在主进程中初始化
                if (!context.getPackageName().equals(processName)) {
                    // This is also reached when no process matched, because comparing the package
                    // name with null gives false.
                    return;
                }
                Bundle metaData = DHMetaDataUtils.getMetaData(context);
                SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
                // Each meta-data read falls back to its literal default when the key is absent.
                option.setAppId(metaData.getString("sm_appId", "default"));
                // The channel id is read from CacheManager at this moment, so a channel cached
                // after this point is not passed to the SDK.
                option.setChannel(CacheManager.getString("dh_channelId"));
                option.setPublicKey(metaData.getString("sm_publicKey",
                        "MIIDOzCCAiOgAwIBAgIBMDANBgkqhkiG9w0BAQUFADA4MQswCQYDVQQGEwJDTjENMAsGA1UECwwEQ05DQjEaMBgGA1UEAwwRZS5iYW5rLmVjaXRpYy5jb20wHhcNMTgwMjExMDg0NTIyWhcNMzgwMjA2MDg0NTIyWjA4MQswCQYDVQQGEwJDTjENMAsGA1UECwwEQ05DQjEaMBgGA1UEAwwRZS5iYW5rLmVjaXRpYy5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCkF+2AicVKj7SaHw3dbJt3i6fkL1WfLw1WRqe8r8Cc7qJOshaqNvCzW1qRX6E5H/umtl1Uj99V07uewUFk96xY/+s/GuBnbGoSrcu3OAHDgEGuY5atZo+umIk7LufAif2VUcNGY3nWxGcig20ExO/6nAf/G3Xxo4QL8fBdPG/prOXxSvtJiPls1Qg9zzSgAH+HMCAINMsuJmzDQiTt6Me8k7YHts+jWQF7KF25plITcW1Qmy3Aw8qYjVhbHn8KTAEeuQhmM5RS6KP1Hu71q4DYOWcx44QThSbiAYwG1JQBBwM8XnBfVYMpr6Qi0owibNYoZ/S6xwfRFGB0W1HeG9WfAgMBAAGjUDBOMB0GA1UdDgQWBBT0iLEXY9HIKNy5DG4d72l+R7Nf1zAfBgNVHSMEGDAWgBT0iLEXY9HIKNy5DG4d72l+R7Nf1zAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBQUAA4IBAQB5MWz1RGFG537rJCtHp+LqxR9iJSFsHiW3ZoLIAeyD0oJ69RcL2gE/TNWmE9zYUkd9TdNtXqxlNPpj1P1/+x781neWnGou/n/XFS82T5S339X3DIjHc/IqOzwnxEOKH2V0NmK9iKgx6H05Q9MMvUXFsL3QK2hDMAVY28roRiC4S1yfJJaA08DfvXZf6cVx1xfWl+ks57+3knkoWap1rjwh1RdGk5ChPbzD0AnAcWTMWRCbjuJnttlmWZnI1I6mhcQUKUEMoj8sR8m11YJ5woscYPsIle/rJOOosuMghczD1vRcg3eLUaWn1A5rsBa82RyxhiuYocEQVX59Hy6v3npT"));
                // These names are handed to setNotCollect, which excludes them from what the SDK
                // gathers.
                HashSet<String> set = new HashSet<>();
                set.add("sensor");
                set.add("sensorsData");
                option.setNotCollect(set);
                option.setOrganization(metaData.getString("sm_organization", "YOUR_SM_ORGANIZATION"));
                //注册服务器生成的智能设备标识
                SmAntiFraud.registerServerIdCallback(new SmAntiFraud.IServerSmidCallback() {
                    @Override
                    public void onSuccess(String smid) {
                        Log.d(TAG, "onSuccess(" + smid + ")");
                        DHLogger.d("shumei sdk success : " + smid);
                        onProcess(smid);
                    }

                    @Override
                    public void onError(int errCode) {
                        Log.e(TAG, "onError(" + errCode + ")");
                        DHLogger.d("shumei sdk error : " + errCode);
                        // On error it falls back to the id the SDK returns from getDeviceId, so
                        // the cache can still be filled.
                        onProcess(SmAntiFraud.getDeviceId());
                    }

                    // Caches the id only if it is non-null and 1 to 1023 characters long,
                    // replacing any earlier value. For example, "" or a 1024-character id is
                    // skipped and leaves the cache unchanged.
                    public void onProcess(String smid) {
                        if (smid != null) {
                            Log.w(TAG, "onProcess(" + smid + ")");
                            int length = smid.length();
                            if (length > 0 && length < 1024) {
                                CacheManager.put("shumei_deviceid", smid);
                            }
                        }
                    }
                });
                Log.w(TAG, "start create");
                // Called last, after the option and callback are fully set up.
                SmAntiFraud.create(context, option);
            }

            @Override
            public int initType() {
                return 1001;
            }
        });
    }
}
