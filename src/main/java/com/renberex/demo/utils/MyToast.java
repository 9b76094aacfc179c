/*
 * Shows a short toast, switching to the main thread when called from any other thread. It uses the
 * application context, so the toast holds no reference to the caller's Activity.
 */
package com.renberex.demo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示信息。可以在任意线程调用（例如JS桥的线程），Toast总在主线程显示。
 */
public class MyToast {

    public static void showToast(Context context, final String msg) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        final Context toastContext = appContext != null ? appContext : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(toastContext, msg, Toast.LENGTH_SHORT).show();
        } else {
            // Posts to a Handler on the main looper, so the toast appears after the calling thread
            // has moved on rather than during the call.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(toastContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
