/*
 * Drives the platform activity's login, logout and pay buttons and the pay activity's form, using
 * PayTest's server and helpers. Login goes through the SDK's phone-code page, and each result is
 * read from login_result by its text prefix. The values typed into the pay form must show up in
 * the cashier address, and the cashier's callbackgame answer must appear on the pay screen.
 */
package com.renberex.demo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.renberex.test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.LoginPage;
import testsupport.PayTest;
import testsupport.Sdk;

/** The demo's platform and pay screens, with the SDK inited in the process first. */
@RunWith(RobolectricTestRunner.class)
public class PlatformScreensTest extends PayTest {

    /**
     * Polls until the view's text starts with prefix. The failure description is built once, from
     * the text before the wait begins.
     */
    private static void waitForText(TextView view, String prefix) {
        Sdk.waitFor(prefix + " in " + view.getText(), () -> view.getText().toString().startsWith(prefix));
    }

    @Test
    public void platformButtonsLogInLogOutAndOpenPay() {
        PlatformActivity platform = Robolectric.buildActivity(PlatformActivity.class).setup().get();
        TextView result = platform.findViewById(R.id.login_result);
        platform.findViewById(R.id.login_btn).performClick();
        enterPhoneCode(LoginPage.opened(platform), "13800000001");
        waitForText(result, "login ok: ");
        // The login result must include the accountid that the server holds for that phone number.
        assertTrue(result.getText().toString().contains(server.account("13800000001").get("accountid").getAsString()));

        platform.findViewById(R.id.logout_btn).performClick();
        waitForText(result, "logout ok: logout");

        platform.findViewById(R.id.pay_btn).performClick();
        Intent next = shadowOf(platform).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void payScreenOrderReachesTheCashierAndItsAnswerShows() throws Exception {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        ((EditText) pay.findViewById(R.id.accountid_edt)).setText("10086");
        ((EditText) pay.findViewById(R.id.amount_edt)).setText("6");
        ((EditText) pay.findViewById(R.id.proId_edt)).setText("gem60");
        ((EditText) pay.findViewById(R.id.area_edt)).setText("1");
        pay.findViewById(R.id.pay_btn).performClick();
        cashierShown();
        String url = shadowOf(webView).getLastLoadedUrl();
        // The amount typed as "6" appears as 6.0, so it is read as a number before the address is
        // built; userId comes from the account id field.
        assertTrue(url, url.contains("&userId=10086&") && url.contains("&price=6.0&proId=gem60"));

        assertTrue(back("callbackgame"));
        // The pay screen must show "pay ok: " followed by the JSON data the cashier's callback
        // carried.
        waitForText(pay.findViewById(R.id.appmessage_tv), "pay ok: " + jsonData());
    }
}
