/*
 * Tests the tools plug-in's pages as the app reaches them. The cover screen's policy links start
 * ProtocolWebActivity with a URL on the local server, and unknown keys to showPolicyDialogByKey or
 * showWebviewByKey fail with a message and open nothing. A known key opens a DHWebviewDialog with
 * a ticket. destroyAccount opens the unregister page; the test does the page's part by calling the
 * server's unregister and then the page's CDLAndroid interface, which yields a successful logout
 * answer, and the account is gone.
 */
package com.dh.platform.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dalvadex.common.util.ClickUtils;
import com.dalvadex.login.ui.protocol.ProtocolWebActivity;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.channel.tools.WebDialog;
import com.dh.platform.channel.tools.ui.DHWebviewDialog;
import com.dh.platform.utils.PlatformLoader;
import com.renberex.demo.SdwActivity;
import com.renberex.test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Platform;
import testsupport.PluginTest;
import testsupport.Sdk;

/** The tools plug-in's pages, reached as the app reaches them: exec {"plugin_type":"tools", ...}. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest extends PluginTest {

    /** The cover screen's policy link: the page Android is asked to start. */
    private static String policyPage(SdwActivity cover, int link) {
        // Clicks the link, waits for the started-activity intent, checks that it targets
        // ProtocolWebActivity and returns its url extra.
        cover.findViewById(link).performClick();
        Sdk.waitFor("the policy page", () -> shadowOf(cover.getApplication()).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent off the queue, so a second call sees only the
        // next link's page.
        Intent page = shadowOf(cover.getApplication()).getNextStartedActivity();
        assertEquals(ProtocolWebActivity.class.getName(), page.getComponent().getClassName());
        return page.getStringExtra("url");
    }

    @Test
    public void policyPagesOpenOnTheirAddressAndUnknownKeysFail() throws Exception {
        SdwActivity cover = Robolectric.buildActivity(SdwActivity.class).setup().get();
        // Policy pages are expected on the local test server's port.
        String host = "http://127.0.0.1:" + server.port();
        assertEquals(host + "/agreement/privacy.html", policyPage(cover, R.id.user_server2));
        assertEquals(host + "/agreement/children.html", policyPage(cover, R.id.user_server_child));
        assertEquals("99,1,{\"event_type\":\"showPolicyDialogByKey\",\"data\":\"找不到目标协议：nosuch\"}",
                exec("tools", "showPolicyDialogByKey", "nosuch", null, 99));
        // The failed key started no activity.
        assertNull(shadowOf(game.getApplication()).peekNextStartedActivity());
        assertEquals("99,1,{\"event_type\":\"showWebviewByKey\",\"data\":\"未配置的页面：nosuch\"}",
                exec("tools", "showWebviewByKey", "nosuch", null, 99));
    }

    @Test
    public void aPageByKeyOpensAndDestroyAccountRemovesTheAccount() throws Exception {
        // guest returns the new account's id, used below to check that the account is removed.
        String id = guest();
        exec("tools", "showWebviewByKey", "personalInformation", null, -1);
        // The page URL carries the key and a ticket.
        String url = shadowOf(page(DHWebviewDialog.class)).getLastLoadedUrl();
        assertTrue(url, url.contains("/web/page.aspx?key=personalInformation&ticket="));

        exec("tools", "destroyAccount", "", null, -1);
        WebView unregister = page(WebDialog.class);
        assertTrue(shadowOf(unregister).getLastLoadedUrl().contains("/Account/Unregister.aspx?from=sdk&appid=10001"));
        // The token comes from the stored login result and is sent with the unregister call.
        String token = DHJsonUtils.fromJson(PlatformLoader.getLoginResult(game)).optString("token");
        // the page's part: its confirm button, then its answer through CDLAndroid
        assertEquals(10000, Platform.of(server).unregister(id, token).get("resultCode").getAsInt());
        ((ClickUtils) shadowOf(unregister).getJavascriptInterface("CDLAndroid")).exec("result", "{\"code\":0}");
        assertEquals("4,0,destroyAccount success", answers.await(4));
        // The server no longer knows the account.
        assertNull(server.account(id));
    }
}
