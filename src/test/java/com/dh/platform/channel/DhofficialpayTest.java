/*
 * Tests the dhofficialpay channel: pay opens a dialog whose WebView loads the cashier page from
 * the local server. The test fetches that page itself, finds its cancel link and hands it to the
 * WebView's client, as a tap on the link would. The channel then answers pay (code 2) with a
 * failure, and the server keeps the order as unpaid.
 */
package com.dh.platform.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.dh.DALVADEXHelper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.PluginTest;

/** The dhofficialpay channel: pay through the router to the web cashier, answered by its callback. */
@RunWith(RobolectricTestRunner.class)
public class DhofficialpayTest extends PluginTest {

    @Override
    protected String channel() {
        // Selects which channel PluginTest sets up for this class.
        return "dhofficialpay";
    }

    @Test
    public void payReachesTheCashierAndItsCallbackAnswers() throws Exception {
        DALVADEXHelper.getInstance().getPlatform().pay(game, PAY, answers);
        WebView cashier = page(Dialog.class);
        String url = shadowOf(cashier).getLastLoadedUrl();
        assertTrue(url, url.contains("/pay/index.aspx?"));

        // the page the server answers, and the user's tap on its cancel link
        String page;
        // The shadow WebView only records the URL, so the page is read over HTTP from the server.
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The cancel link is the href that contains mod=payfail.
        Matcher cancel = Pattern.compile("href=\"([^\"]*mod=payfail[^\"]*)\"").matcher(page);
        assertTrue(page, cancel.find());
        // The href is HTML-escaped, so &amp; becomes & before the URL is passed on; true means the
        // client handled the URL itself.
        assertTrue(shadowOf(cashier).getWebViewClient().shouldOverrideUrlLoading(cashier, cancel.group(1).replace("&amp;", "&")));
        String failed = answers.await(2);
        // The failure message is JSON that starts with an orderid beginning DH.
        assertTrue(failed, failed.startsWith("2,1,{\"orderid\":\"DH"));
        // The server's only order has ispay 0.
        assertEquals("0", server.payments().orders().get(0).get("ispay").getAsString());
    }
}
