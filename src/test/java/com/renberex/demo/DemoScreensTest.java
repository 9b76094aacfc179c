/*
 * Covers the demo's other screens. The pay screen refuses an empty uid with a toast. The ad
 * buttons each ask couldPlayAd with their own type. The analysis pay event reaches the server's
 * /log/track records, and its login button shows a toast. The platform, share and main screens
 * build with their key buttons.
 */
package com.renberex.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.renberex.demo.ad.AdActivity;
import com.renberex.demo.analysis.AnalysisActivity;
import com.renberex.demo.platform.PayActivity;
import com.renberex.demo.platform.PlatformActivity;
import com.renberex.demo.share.ShareActivity;
import com.renberex.test.R;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.SdkServer;
import testsupport.TestServer;
import testsupport.Sdk;

/** The demo's other screens. */
@RunWith(RobolectricTestRunner.class)
public class DemoScreensTest {

    @Test
    public void payScreenWantsAUid() {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        ((EditText) pay.findViewById(R.id.accountid_edt)).setText("");
        pay.findViewById(R.id.pay_btn).performClick();
        assertEquals("please set uid", ShadowToast.getTextOfLatestToast());
        // Runs the work queued on the main looper so the message text is set before it is read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Test payment", ((android.widget.TextView) pay.findViewById(R.id.appmessage_tv)).getText().toString());
    }

    @Test
    public void adButtonsAskTheAdFacadeByType() {
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        // Clears earlier logs so only the three clicks below are counted.
        ShadowLog.clear();
        ad.findViewById(R.id.reward_btn).performClick();
        ad.findViewById(R.id.offwall_btn).performClick();
        ad.findViewById(R.id.normal_btn).performClick();
        List<String> asked = ShadowLog.getLogs().stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("couldPlayAd")).collect(Collectors.toList());
        assertEquals(3, asked.size());
        // The clicks map to types in order: reward to 1, offwall to 2, normal to 0.
        assertTrue(asked.get(0).endsWith("type:1") && asked.get(1).endsWith("type:2") && asked.get(2).endsWith("type:0"));
    }

    @Test
    public void analysisEventsReachTheTrackLog() throws Exception {
        // This test needs the server only here, so it starts it itself and stops it in finally
        // even when an assertion fails.
        SdkServer server = TestServer.start();
        try {
            AnalysisActivity analysis = Robolectric.buildActivity(AnalysisActivity.class).setup().get();
            analysis.findViewById(R.id.track_pay_btn).performClick();
            // The track upload is asynchronous, so the test polls for the kp30k6 event.
            Sdk.waitFor("the pay event", () -> server.records("/log/track").stream()
                    .anyMatch(r -> r.get("event").getAsString().equals("kp30k6")));
            JsonObject data = server.records("/log/track").stream()
                    .filter(r -> r.get("event").getAsString().equals("kp30k6")).findFirst().get().getAsJsonObject("data");
            assertEquals("100", data.get("revenue").getAsString());
            assertEquals("USD", data.get("currency").getAsString());
            // The order id is generated with a Test prefix.
            assertTrue(data.get("orderId").getAsString().startsWith("Test"));

            analysis.findViewById(R.id.track_login_btn).performClick();
            assertEquals("123456789已登录", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theOtherScreensOpen() {
        // Each screen builds through setup and has a window.
        for (Class<? extends Activity> screen : List.of(PlatformActivity.class, ShareActivity.class, MainActivity.class)) {
            assertNotNull(Robolectric.buildActivity(screen).setup().get().getWindow().getDecorView());
        }
        assertNotNull(Robolectric.buildActivity(PlatformActivity.class).setup().get().findViewById(R.id.login_btn));
        assertNotNull(Robolectric.buildActivity(ShareActivity.class).setup().get().findViewById(R.id.link_btn));
    }
}
