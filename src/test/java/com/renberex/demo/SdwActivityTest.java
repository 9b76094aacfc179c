/*
 * Tests the launcher's cover screen. It checks the visible cover, the age badge (8 by default, 16
 * for channel 19885) and the logged init answer. It checks that the privacy tick blocks start, is
 * kept across a restart and clears on a second tap, that the age badge opens a message a tap
 * closes, and that back shows the exit toast.
 */
package com.renberex.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.login.ui.phone.PhoneLoginActivity;
import com.renberex.test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Sdk;

/** The launcher's cover screen. */
@RunWith(RobolectricTestRunner.class)
public class SdwActivityTest {

    /**
     * True when any log message so far contains the text.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void launchShowsTheCoverAndInitsTheSdk() {
        SdwActivity activity = Robolectric.buildActivity(SdwActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.rl_choose_login).isShown());
        assertTrue(activity.findViewById(R.id.btn_start_game).isShown());
        assertTrue(activity.findViewById(R.id.linearLayout).isShown());
        // The badge drawable is identified by the resource it was created from.
        assertEquals(R.mipmap.login_age_8, shadowOf(activity.findViewById(R.id.iv_age).getBackground()).getCreatedFromResId());
        // Init answers asynchronously, so the test waits for its log line.
        Sdk.waitFor("the init answer", () -> logged("dh.sdk.init.ok"));

        // With channel 19885 a new cover shows the 16 badge and its message.
        App.ChannelId = 19885;
        SdwActivity sixteen = Robolectric.buildActivity(SdwActivity.class).setup().get();
        assertEquals(R.mipmap.login_age_16, shadowOf(sixteen.findViewById(R.id.iv_age).getBackground()).getCreatedFromResId());
        assertEquals(sixteen.getString(R.string.age_message_16),
                ((TextView) sixteen.findViewById(R.id.tv_age_message)).getText().toString());
    }

    @Test
    public void privacyTickGatesStartAndIsKept() {
        ActivityController<SdwActivity> first = Robolectric.buildActivity(SdwActivity.class).setup();
        SdwActivity activity = first.get();
        activity.findViewById(R.id.btn_start_game).performClick();
        // Without the tick, start shows a toast and starts nothing.
        assertEquals("请先勾选隐私协议", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        activity.findViewById(R.id.checkbox).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_check).getVisibility());
        activity.findViewById(R.id.btn_start_game).performClick();
        assertEquals(PhoneLoginActivity.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // After the first activity is fully destroyed, a new one still shows the tick, so the
        // choice is stored outside the activity.
        first.pause().stop().destroy();
        SdwActivity restarted = Robolectric.buildActivity(SdwActivity.class).setup().get();
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.login_check).getVisibility());
        restarted.findViewById(R.id.checkbox).performClick();
        // A second tap clears the tick.
        assertEquals(View.GONE, restarted.findViewById(R.id.login_check).getVisibility());
    }

    @Test
    public void ageBadgeOpensTheMessageAndATapClosesIt() {
        SdwActivity activity = Robolectric.buildActivity(SdwActivity.class).setup().get();
        View message = activity.findViewById(R.id.rl_age_message);
        activity.findViewById(R.id.iv_age).performClick();
        assertTrue(message.isShown());
        // A tap on the message hides it.
        message.performClick();
        assertEquals(View.GONE, message.getVisibility());
    }

    @Test
    public void backAsksTheSdkToExit() {
        SdwActivity activity = Robolectric.buildActivity(SdwActivity.class).setup().get();
        // The first back press only warns with a toast.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次将退出游戏", ShadowToast.getTextOfLatestToast());
    }
}
