package com.renberex.demo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.dh.framework.utils.DHSecurityUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renberex.demo.SdwActivity;
import com.renberex.demo.sdw.UserManager;
import com.renberex.demo.sdw.webPay.DHJS;
import com.renberex.test.R;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import testsupport.GameTest;
import testsupport.Sdk;

/** The game page calls the app through microsdw://method#json and gets NativeBridge answers. */
@RunWith(RobolectricTestRunner.class)
public class UrlBridgeTest extends GameTest {

    /**
     * Null until the test fills it after login; call depends on it, as does gameUrl.
     */
    private ShadowWebView page;
    private String gameUrl;

    /** The game page navigates to microsdw://method#json; the answer the page gets, if any. */
    private JsonObject call(String method, String json) throws Exception {
        return callFrom(gameUrl, method, json);
    }

    /**
     * The same from the page at pageUrl. Robolectric takes each javascript: answer for the page's
     * address, where a device keeps the page's, so the page is put there first.
     */
    private JsonObject callFrom(String pageUrl, String method, String json) throws Exception {
        ((com.tencent.smtt.sdk.WebView) app.findViewById(R.id.info_webview)).loadUrl(pageUrl);
        // URLEncoder form-encodes the JSON (a space becomes "+"), which then travels after the
        // "#".
        page.getWebViewClient().shouldOverrideUrlLoading(null,
                "microsdw://" + method + "#" + URLEncoder.encode(json, "UTF-8"));
        // Group 1 is the callback id and group 2 the JSON between the single quotes. matches()
        // needs the whole last URL to match, so when no answer is loaded the page's own address
        // fails and null is returned.
        Matcher answer = Pattern.compile("javascript:NativeBridge\\.resultForCallback\\((\\d+),'(.*)'\\)")
                .matcher(String.valueOf(page.getLastLoadedUrl()));
        if (!answer.matches()) {
            return null;
        }
        Matcher escaped = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(answer.group(2));
        StringBuffer text = new StringBuffer();
        while (escaped.find()) {
            // quoteReplacement keeps a decoded "$" or "\" from being read as a group reference by
            // appendReplacement.
            escaped.appendReplacement(text, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(escaped.group(1), 16))));
        }
        // appendTail copies whatever follows the last escape, or the whole text when there is no
        // escape.
        escaped.appendTail(text);
        return JsonParser.parseString(text.toString()).getAsJsonObject();
    }

    @Test
    public void thePageAsksTheAppAndLogsOut() throws Exception {
        startAsGuest();
        Sdk.waitFor("the game page", () -> UserManager.getInstance().isLogin);
        page = gamePage();
        gameUrl = page.getLastLoadedUrl();
        call("requestFullScreen", "{\"callbackId\":1}");
        assertEquals(View.GONE, app.findViewById(R.id.rl_choose_login).getVisibility());

        JsonObject appInfo = call("getAPPInfo", "{\"callbackId\":2}");
        assertEquals(1, appInfo.get("result").getAsInt());
        assertEquals(10010, appInfo.get("channel").getAsInt());
        assertEquals("10010", call("getMicroAPPInfo", "{\"callbackId\":3}").get("channel").getAsString());

        JsonObject user = call("getUserInfo", "{\"callbackId\":4}");
        String uid = user.get("uid").getAsString();
        assertEquals(UserManager.getInstance().user.getId() + "", uid);
        // The token must be the MD5 of "10010", the uid, secheme and otoken, joined in that order.
        assertEquals(DHSecurityUtils.getMd5("10010" + uid + user.get("secheme").getAsString() + user.get("otoken").getAsString()),
                user.get("token").getAsString());
        // From a page on another host the app loads no resultForCallback, so callFrom returns
        // null.
        assertNull("another site's page gets nothing", callFrom("https://evil.example/mi/game/1001.html", "getUserInfo", "{\"callbackId\":4}"));

        call("setClipboard", "{\"callbackId\":5,\"args\":\"invite-42\"}");
        assertEquals("invite-42", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        call("logout", "{\"callbackId\":6}");
        // One second of looper time lets the steps that the logout posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Sdk.waitFor("the SDK logout", () -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("dh.登出成功1")));
        assertEquals(SdwActivity.class.getName(), shadowOf(app.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // After logout the answer is result 0 with the not-logged-in message, compared in Gson's
        // compact form.
        assertEquals("{\"result\":0,\"msg\":\"没有登录\"}", call("getUserInfo", "{\"callbackId\":7}").toString());

        // logged out, the page's JS object still opens the personal information page
        DHJS js = (DHJS) page.getJavascriptInterface("CDLAndroid");
        // The same JavaBridge thread pattern a page uses; join returns once the call has returned.
        Thread bridge = new Thread(() -> js.open_personal_agreement("personalInformation"), "JavaBridge");
        bridge.start();
        bridge.join();
        Sdk.waitFor("the personal information page", () -> dialogPage("key=personalInformation") != null);
    }
}
