/*
 * Starts the stub server, builds the launcher activity under Robolectric, runs the queued
 * main-thread work, then walks the window's view tree to collect every shown text and content
 * description. It prints them, renders the window into a PNG and checks that the cover's login
 * row, Start button and two agreement texts are on screen. The server is stopped in finally, so a
 * failed assertion or a broken render still frees it.
 */
package com.renberex.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renberex.test.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.SdkServer;
import testsupport.TestServer;

/**
 * The README's start command (mvn -q -B -Pstart test): starts the replacement server, then the
 * app under Robolectric as Android starts it (the Application, then the launcher SdwActivity),
 * prints what the screen shows and saves a screenshot (target/screen.png). Not matched by
 * Surefire's includes; StartAppTest runs the same in the suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        SdkServer server = TestServer.start();
        try {
            SdwActivity activity = Robolectric.buildActivity(SdwActivity.class).setup().get();
            // Runs the main-thread tasks that setup left queued, so the tree is read and drawn in
            // its settled state.
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            List<String> shown = new ArrayList<>();
            collect(root, shown);
            System.out.println("Application: " + activity.getApplication().getClass().getName()
                    + ", screen: " + activity.getClass().getName());
            System.out.println("The screen shows: " + shown);

            // The bitmap takes the decor view's laid-out size; at 640dp by 360dp and xhdpi
            // (density 2), a full window is 1280 by 720 pixels. createBitmap throws on a zero
            // width or height, so this step needs the window to have been laid out.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The screenshot.file system property overrides the path, and mkdirs creates the
            // missing directories of a fresh build.
            File out = new File(System.getProperty("screenshot.file", "target/screen.png"));
            out.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                // compress returns false when encoding fails. PNG is lossless, so the quality of
                // 100 has no effect.
                assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
            }
            System.out.println("Screenshot: " + out.getAbsolutePath());

            assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_choose_login).getVisibility());
            assertTrue(activity.findViewById(R.id.btn_start_game).isShown());
            // The collected list is the failure message, so a failing run prints what the screen
            // showed.
            assertTrue(shown.toString(), shown.contains("用户协议") && shown.contains("隐私政策"));
        } finally {
            server.stop();
        }
    }

    /**
     * Pre-order walk: a view that is not shown, because it or an ancestor is hidden, adds nothing
     * and its children are skipped. A TextView with text adds that text. Any other view, including
     * an empty TextView, adds its content description in brackets when it has one: a button
     * described "Start" adds "[Start]".
     */
    private static void collect(View view, List<String> shown) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.add(((TextView) view).getText().toString());
        } else if (view.getContentDescription() != null) {
            shown.add("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
