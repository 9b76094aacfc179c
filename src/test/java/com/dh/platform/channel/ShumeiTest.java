/*
 * Checks that the shumei start-up plug-in stores its device id and that the cashier sends it. The
 * test lists shumei in the app's dh_plugins meta-data, reruns InitManager.init, and waits until
 * CacheManager holds shumei_deviceid equal to SmAntiFraud's id. A pay then opens the cashier
 * WebView, whose request carries that id as a shumei_deviceid header.
 */
package com.dh.platform.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.webkit.WebView;

import com.dh.DALVADEXHelper;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.InitManager;
import com.ishumei.smantifraud.SmAntiFraud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.PluginTest;
import testsupport.Sdk;

/** The shumei start-up plug-in: its device id is kept for the cashier's requests. */
@RunWith(RobolectricTestRunner.class)
public class ShumeiTest extends PluginTest {

    @Test
    public void theStartKeepsTheShumeiIdAndTheCashierSendsIt() {
        Application app = game.getApplication();
        // The meta-data must be written before init, which is where the plug-in list is read.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("dh_plugins", "shumei");
        // the SDK's start (Robolectric's process is the app's main process)
        InitManager.init(app);
        // The id is stored asynchronously, so the test polls until it is non-empty.
        Sdk.waitFor("the Shumei id", () -> !CacheManager.getString("shumei_deviceid").isEmpty());
        String id = CacheManager.getString("shumei_deviceid");
        assertEquals(SmAntiFraud.getDeviceId(), id);

        DALVADEXHelper.getInstance().getPlatform().pay(game, PAY, answers);
        WebView cashier = page(Dialog.class);
        assertTrue(shadowOf(cashier).getLastLoadedUrl().contains("/pay/index.aspx?"));
        // The id travels as an extra HTTP header of the cashier load, not in its URL.
        assertEquals(id, shadowOf(cashier).getLastAdditionalHttpHeaders().get("shumei_deviceid"));
    }
}
