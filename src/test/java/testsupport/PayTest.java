package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import com.dalvadex.pay.util.PayWebDialog;
import com.dh.DALVADEXHelper;
import com.dh.framework.utils.DHJsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the pay tests (step 6): the game pays, the cashier opens in the SDK's web dialog, and
 * the test plays the cashier page (which the web view does not load here): it fetches the page
 * from the server and follows the page's links back to the pay-callback address.
 */
public abstract class PayTest extends AccountTest {

    protected Dialog cashier;
    protected WebView webView;
    /** The cashier page the server answered (what the web view would show). */
    protected String page;

    /** Ends a pay the test left open: the SDK takes one pay at a time in the process. */
    @After
    public void endPay() {
        if (cashier != null && cashier.isShowing()) {
            back("payfail");
        }
    }

    /** An order as DHJS.channelPayment builds it. */
    protected static String order(String uid, String price) {
        Map<String, String> pay = new LinkedHashMap<>();
        pay.put("uid", uid);
        pay.put("proId", "gem60");
        pay.put("price", price);
        pay.put("proNum", "1");
        pay.put("roleId", "0");
        pay.put("uname", uid);
        pay.put("areaId", "1");
        pay.put("proName", "60 gems");
        pay.put("rate", "1");
        pay.put("memo", "{\"h5channel\":\"0\",\"cporder\":\"cp001\"}");
        pay.put("currency", "CNY");
        return DHJsonUtils.toJson(pay);
    }

    protected void pay(String json) {
        DALVADEXHelper.getInstance().getPlatform().pay(game, json, answers);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pays a valid order and opens the cashier page on the server, which records the order. */
    protected void openCashier() throws IOException {
        pay(order("10086", "6"));
        cashierShown();
    }

    /** The cashier the last pay opened, and its page as the server answers it. */
    protected void cashierShown() throws IOException {
        cashier = ShadowDialog.getLatestDialog();
        assertTrue(cashier != null && cashier.isShowing());
        webView = cashier.findViewById(PayWebDialog.getIdResId("webview", game));
        try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            page = body.toString("UTF-8");
        }
    }

    /**
     * The page goes back to the pay-callback address with mod: the page's link for mod, or else
     * one made as the page makes them (with the order as jsonData). Returns whether the SDK took it.
     */
    protected boolean back(String mod) {
        Matcher link = Pattern.compile("href=\"([^\"]*\\?mod=(" + mod + "|payfail)[^\"]*)\"").matcher(page);
        String url = "";
        while (link.find() && !url.contains("?mod=" + mod)) {
            url = link.group(1).replace("&amp;", "&");
        }
        url = url.replace("?mod=payfail", "?mod=" + mod);
        boolean taken = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
        return taken;
    }

    /** The order as the page hands it back in jsonData, decoded. */
    protected String jsonData() throws IOException {
        Matcher data = Pattern.compile("jsonData=([^\"&]*)").matcher(page);
        assertTrue(data.find());
        return new String(Base64.getDecoder().decode(URLDecoder.decode(data.group(1), "UTF-8")), StandardCharsets.UTF_8);
    }

    protected void tap(Dialog dialog, String name) {
        dialog.findViewById(PayWebDialog.getIdResId(name, game)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
