/*
 * Logs in as a guest, takes the DHJS object registered on the game page as CDLAndroid, and calls
 * its methods from a separate thread, as a page does. Effects those calls post to the main thread
 * are awaited with Sdk.waitFor before each check. The test covers hiding the cover, the clipboard
 * and its toast, the app and channel values, the privacy activity, and the dialogs for personal
 * information and account removal. It then places a payment whose cashier callback is passed back
 * to the game page, and checks that a rebuilt activity registers a fresh JS object.
 */
package com.renberex.demo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;

import com.dalvadex.common.config.HostConfig;
import com.dalvadex.login.ui.protocol.ProtocolWebActivity;
import com.dh.DALVADEXHelper;
import com.renberex.demo.SdwActivity;
import com.renberex.demo.sdw.UserManager;
import com.renberex.demo.sdw.webPay.DHJS;
import com.renberex.test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import testsupport.GameTest;
import testsupport.Sdk;

/** The game page's JS object window.CDLAndroid (DHJS). */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest extends GameTest {

    /** As the page calls it: on the WebView's bridge thread. */
    private static void fromThePage(Runnable call) throws InterruptedException {
        // join makes the bridge call itself return before the test goes on, but work the call
        // posts to the main looper has not run yet, which is why callers follow it with
        // Sdk.waitFor.
        Thread bridge = new Thread(call, "JavaBridge");
        bridge.start();
        bridge.join();
    }

    @Test
    public void thePageCallsTheAppAndTheSdk() throws Exception {
        startAsGuest();
        Sdk.waitFor("the game page", () -> UserManager.getInstance().isLogin);
        DHJS js = (DHJS) gamePage().getJavascriptInterface("CDLAndroid");

        fromThePage(js::closeAppLogin);
        Sdk.waitFor("the cover to go", () -> app.findViewById(R.id.rl_choose_login).getVisibility() == View.GONE);
        fromThePage(() -> js.setClipboard("gift-7", "已复制"));
        Sdk.waitFor("the toast", () -> "已复制".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("gift-7", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals(1, js.getAppVerCode());
        assertEquals("20001", js.from_ch());
        // ad_channel followed by ad_subchannel, with every "1" in the subchannel removed, must
        // give "1". For example, channel "1" and subchannel "1" give "1" + "" = "1".
        assertEquals("1", js.ad_channel() + js.ad_subchannel().replace("1", ""));
        assertEquals(DALVADEXHelper.query("dev_id"), js.dev_uuid());
        assertFalse(js.isWeixinAvilible());

        fromThePage(js::open_user_privacy);
        // peek leaves the intent queued, so getNextStartedActivity below can take it.
        Sdk.waitFor("the privacy page", () -> shadowOf(app.getApplication()).peekNextStartedActivity() != null);
        Intent privacy = shadowOf(app.getApplication()).getNextStartedActivity();
        assertEquals(ProtocolWebActivity.class.getName(), privacy.getComponent().getClassName());
        // toUri(0) writes the whole intent, extras included, so the page name is found whether it
        // travels as the data or as an extra.
        assertTrue(privacy.toUri(0).contains("privacy.html"));

        fromThePage(() -> js.open_personal_agreement("personalInformation"));
        Sdk.waitFor("the personal information page", () -> dialogPage("key=personalInformation") != null);

        fromThePage(js::account_logout);
        Sdk.waitFor("the account removal page", () -> dialogPage("Unregister.aspx") != null);

        String uid = UserManager.getInstance().user.getId() + "";
        // The order's accountId is the logged-in user's id, built from UserManager just above.
        fromThePage(() -> js.channelPayment("{\"cpOrderId\":\"cp-1\",\"accountId\":\"" + uid + "\",\"subject\":\"gold\",\"amount\":\"6\"}"));
        Sdk.waitFor("the cashier", () -> dialogPage("/pay/index.aspx") != null);
        ShadowWebView cashier = dialogPage("/pay/index.aspx");
        // NO_WRAP keeps the Base64 of the order JSON on one line, so it sits in the callback URL
        // as a single query value.
        String paid = Base64.encodeToString("{\"orderid\":\"DH1\"}".getBytes("UTF-8"), Base64.NO_WRAP);
        // Calling shouldOverrideUrlLoading directly with the pay callback address plays the
        // cashier page navigating there after a payment. The view passed is null, so the client
        // must not depend on it.
        cashier.getWebViewClient().shouldOverrideUrlLoading(null,
                HostConfig.getInstance().getPayCallbackUrl() + "?mod=callbackgame&jsonData=" + paid);
        // String.valueOf turns a null last URL into "null", which does not match, so the wait
        // keeps polling instead of throwing.
        Sdk.waitFor("the pay result on the game page", () -> String.valueOf(gamePage().getLastLoadedUrl())
                .startsWith("javascript:window.onDALVADEXResult("));
        assertTrue(gamePage().getLastLoadedUrl().contains("DH1"));

        // the screen is made anew (as after a rotation) and logs in again: its page gets its own JS object
        app = Robolectric.buildActivity(SdwActivity.class).setup().get();
        Sdk.waitFor("the new game page", () -> gamePage().getJavascriptInterface("CDLAndroid") != null);
        // assertNotSame proves that the rebuilt page got a new DHJS instance and not the first
        // one.
        assertNotSame(js, gamePage().getJavascriptInterface("CDLAndroid"));
    }
}
