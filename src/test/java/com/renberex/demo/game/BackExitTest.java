/*
 * Reaches the playing state and sends one BACK press, which must show the press-again toast. It
 * then installs a SecurityManager whose checkExit throws ExitRequested, so that the second press's
 * exit unwinds back into the test instead of ending the JVM. The previous manager is restored in
 * finally, whatever happens.
 */
package com.renberex.demo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;


import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.GameTest;

/** BACK twice while the game runs. */
@RunWith(RobolectricTestRunner.class)
public class BackExitTest extends GameTest {

    /** Thrown instead of ending the test's process. */
    static final class ExitRequested extends SecurityException {
    }

    @Test
    @SuppressWarnings("removal")
    public void aSecondBackEndsTheApp() {
        playing();
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次将退出游戏", ShadowToast.getTextOfLatestToast());
        SecurityManager previous = System.getSecurityManager();
        // checkPermission is left empty so that every other permission check passes while this
        // manager is installed; only exit is intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitRequested();
            }
        });
        try {
            app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // idle runs any exit the app posts to the main thread; if nothing exits, fail is
            // reached.
            shadowOf(Looper.getMainLooper()).idle();
            fail("the app did not end");
        } catch (ExitRequested expected) {
            // Getting here means exit was called; the app must also have asked to kill its own
            // process id, which the Robolectric shadow records.
            assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
