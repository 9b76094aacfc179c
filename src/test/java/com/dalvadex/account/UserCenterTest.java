/*
 * Logs in and opens the user centre, then checks the WebViewActivity it starts. The loaded URL is
 * the passport address on the local test server, and its query holds exactly the app id, user id,
 * name, token and login type. The page's CDLAndroid bridge is a ClickUtils, and a jsError call
 * through it is written to the SDK's error log file. A cached openUserCenter request with an area
 * and "phone" page adds areaId and an encoded redirect to the telephone-binding page. open builds
 * the activity from the intent, read polls the log file, and query turns a URL into a set.
 */
package com.dalvadex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalvadex.common.util.ClickUtils;
import com.dh.framework.manager.CacheManager;
import com.dh.log.base.util.DHUtils;
import com.dh.platform.DHPlatform;
import com.dh.platform.channel.dianhunv2.WebViewActivity;
import com.dh.server.DHUrl;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import testsupport.Sdk;

/** Job 7: openUserCenter opens the passport's user centre with the user's parameters; its page bridge is CDLAndroid. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends AccountJobTest {

    /**
     * Waits for the started-activity intent, checks it targets WebViewActivity, then builds and
     * sets up that activity with the same intent. It returns the first child of the content view
     * as the WebView.
     */
    private WebView open() {
        platform().openUserCenter(game);
        Sdk.waitFor("the user centre", () -> shadowOf(game.getApplication()).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent off Robolectric's queue, so a second open()
        // waits for a new activity rather than reusing this one.
        Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * A missing file reads as an empty string rather than an error, so the waitFor on the log
     * keeps polling until the file is written.
     */
    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Splits everything after the first '?' on '&' into a set, so parameter order does not matter.
     * For example, "a?x=1&y=2" gives {x=1, y=2}. With no '?', indexOf gives -1 and the whole
     * string is split.
     */
    private static Set<String> query(String url) {
        return new HashSet<>(Arrays.asList(url.substring(url.indexOf('?') + 1).split("&")));
    }

    @Test
    public void theUserCentreOpensForTheLoggedInUser() throws Exception {
        String leo = registerOnServer("leo01", "secret1");
        passwordLogin(login(), "leo01", "secret1");
        loginAnswer();
        // The token the SDK holds after login is the one the URL must carry.
        String token = DHPlatform.getInstance().getSDKCfg().getLoginResult().token;

        WebView web = open();
        ShadowWebView shadow = shadowOf(web);
        String url = shadow.getLastLoadedUrl();
        assertTrue(url, url.startsWith(DHUrl.passportUrl(game) + "?"));
        // Both prefixes must match, so the passport URL points at the local test server's
        // usercenter page.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.port() + "/usercenter/index.aspx?"));
        // Set equality means no parameter beyond these five may appear.
        assertEquals(new HashSet<>(Arrays.asList("appid=10001", "userid=" + leo, "username=leo01", "token=" + token,
                "logintype=LoginType_Common")), query(url));

        // the page's JS object: its calls reach the page (a JS error goes to the SDK's error log)
        Object bridge = shadow.getJavascriptInterface("CDLAndroid");
        assertTrue(String.valueOf(bridge), bridge instanceof ClickUtils);
        ((ClickUtils) bridge).exec("jsError", "boom at usercenter.js:1");
        // The SDK writes its error records to dhlog_401.log in the app cache directory; the write
        // is polled because it is not immediate.
        File errors = new File(DHUtils.getAppCacheDir(game), "dhlog_401.log");
        Sdk.waitFor("the JS error record", () -> read(errors).contains("SDK_CLIENT_WEB_JS_ERROR")
                && read(errors).contains("boom at usercenter.js:1"));

        // asked for the phone page of an area
        CacheManager.put("openUserCenter", "{\"areaId\":\"3\",\"page\":\"phone\"}");
        Set<String> params = query(shadowOf(open()).getLastLoadedUrl());
        // The redirect path /usercenter/telbind.aspx arrives URL-encoded, with each '/' as %2f.
        assertTrue(params.toString(), params.contains("areaId=3") && params.contains("rd=%2fusercenter%2ftelbind.aspx"));
    }
}
