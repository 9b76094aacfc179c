/*
 * Checks that closing the login page gives a login cancel answer. It also checks that exit needs
 * two calls: the first only shows a press-again toast and answers nothing, and the second, one
 * second later, answers kind 3 with exit game.
 */
package com.dalvadex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dh.DALVADEXHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.AccountTest;

@RunWith(RobolectricTestRunner.class)
public class LoginPageExitTest extends AccountTest {

    @Test
    public void closingTheLoginPageAnswersCancel() {
        login().tap("dalvadex_base_close");
        assertEquals("1,1,cancel", answers.await(1));
    }

    @Test
    public void exitNeedsASecondBackWithinTwoSeconds() {
        DALVADEXHelper.getInstance().exit(game, answers);
        assertEquals("再按一次将退出游戏", ShadowToast.getTextOfLatestToast());
        assertNull(answers.find(3));
        // One second falls inside the two-second window that the test name gives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DALVADEXHelper.getInstance().exit(game, answers);
        assertEquals("3,0,exit game", answers.await(3));
    }
}
