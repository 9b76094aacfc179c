// Small stand-in for the afinal library, written for this project (afinal is not served by any
// Maven registry). Only what the project's callers use is here.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images from URLs into ImageViews: the download and decoding run on a background thread,
 * the bitmap is set on the main thread. When a view is given a newer URL before an older download
 * finishes, the older image is dropped.
 */
public class FinalBitmap {

    private static final String TAG = "FinalBitmap";
    private static final int TIMEOUT_MS = 15000;

    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "FinalBitmap-loader");
            t.setDaemon(true);
            return t;
        }
    });

    /** The last URL asked for each view. */
    private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

    private final Handler mainHandler;

    private FinalBitmap(Context context) {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context);
    }

    /** Downloads the image at url in the background and shows it in imageView. */
    public void display(final ImageView imageView, final String url) {
        if (imageView == null || url == null || url.length() == 0) {
            return;
        }
        synchronized (PENDING) {
            PENDING.put(imageView, url);
        }
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (PENDING) {
                            if (!url.equals(PENDING.get(imageView))) {
                                return;
                            }
                            PENDING.remove(imageView);
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "HTTP " + code + " for " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    Log.w(TAG, "not an image: " + url);
                }
                return bitmap;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot load " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
