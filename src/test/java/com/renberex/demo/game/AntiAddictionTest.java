/*
 * Sets the stub server's anti-addiction values heartbeatValue and remainTime to 1, then brings the
 * game up. It advances the main looper's clock past a minute so that timed SDK work comes due. It
 * then expects the anti-addiction toast, a cleared login flag and login check, and a start of the
 * launcher activity.
 */
package com.renberex.demo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renberex.demo.SdwActivity;
import com.renberex.demo.sdw.UserManager;
import com.renberex.demo.utils.SystemUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.GameTest;
import testsupport.Sdk;

/** The SDK's anti-addiction logout while the game runs. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest extends GameTest {

    @Test
    public void antiAddictionEndsThePlayAndReturnsToTheCover() {
        server.setIndulge(null, "heartbeatValue", 1);
        server.setIndulge(null, "remainTime", 1);
        playing();
        // 61 seconds of looper time, just over a minute, lets any task scheduled within a minute
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Sdk.waitFor("the anti-addiction logout", () -> "防沉迷系统生效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.getInstance().isLogin);
        assertFalse(SystemUtils.loginIsCheck(app));
        // getNextStartedActivity takes the next recorded start intent off the shadow's queue.
        assertEquals(SdwActivity.class.getName(), shadowOf(app.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
