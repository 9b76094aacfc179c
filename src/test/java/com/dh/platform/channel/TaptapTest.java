/*
 * Tests the taptap channel: init answers success, login answers on code 1 with an access token and
 * an ageRange of 18 from the anti-addiction check, and a switch-account tap on the kit's window
 * gives a successful logout on code 4. With dh_taptap_license_check set, checkLicense shows a
 * refusal dialog and sends no answer.
 */
package com.dh.platform.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.dh.DALVADEXHelper;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.PluginTest;
import testsupport.Sdk;

/** The taptap channel: TapTap sign-in with its anti-addiction check, and its licence check. */
@RunWith(RobolectricTestRunner.class)
public class TaptapTest extends PluginTest {

    @Override
    protected String channel() {
        return "taptap";
    }

    @Test
    public void loginPassesTheAntiAddictionCheckAndTheLicenceIsRefused() throws Exception {
        assertEquals("0,0,success", answers.await(0));
        DALVADEXHelper.getInstance().getPlatform().login(game, answers);
        String login = answers.await(1);
        // An ageRange of 18 shows that the anti-addiction check passed.
        assertTrue(login, login.startsWith("1,0,{\"access_token\":") && login.contains("\"ageRange\":\"18\""));
        // the player switches account on the kit's window
        AntiAddictionUIKit.userTapsSwitchAccount();
        assertEquals("4,0,success", answers.await(4));

        // Turns the licence check on in the app's meta-data before checkLicense runs.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putBoolean("dh_taptap_license_check", true);
        // Code -1 and an empty key: only the dialog is checked.
        exec("taptap", "checkLicense", "", null, -1);
        Sdk.waitFor("the licence refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refusal.isShowing() && "未获得正版授权".equals(shadowOf(refusal).getTitle().toString()));
        // The refusal is shown through the dialog alone; no answer is added.
        assertTrue(answers.all.isEmpty());
    }
}
