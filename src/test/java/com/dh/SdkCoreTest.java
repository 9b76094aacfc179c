/*
 * Exercises the SDK core through the DALVADEXHelper facade against a local SdkServer, with the
 * captcha channel configured. Each test starts a fresh server and builds MainActivity in setUp,
 * and stops the server in tearDown. The tests cover the kept device id and its log upload, captcha
 * validation checked by the server, failures from a missing plug-in or a stopped server, the
 * default answers of unsupported calls, and config queries together with the screen-change
 * callback. Answers are code,status,message strings, and await takes the code to wait for.
 */
package com.dh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.InitManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.google.gson.JsonObject;
import com.renberex.demo.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.SdkServer;
import testsupport.TestServer;
import testsupport.Sdk;

/** The SDK core through DALVADEXHelper, with the captcha channel and the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

    /**
     * One server per test, started in setUp and stopped in tearDown; the tests read what the SDK
     * sent through its records.
     */
    private SdkServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server is started before the channel is set and the activity is built, so it is
        // already listening when the SDK begins to send.
        server = TestServer.start();
        DHFramework.getInstance().getConf(null).DATA.putString("dh_channelName", "captcha");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void processStartKeepsDevIdAndLogRecordsReachTheServer() {
        // The dev_id stored by the SDK's start must be non-empty, and query("dev_uuid") hands back
        // that same stored value.
        String devId = CacheManager.getString("dev_id");
        assertFalse(devId.isEmpty());
        assertEquals(devId, DALVADEXHelper.query("dev_uuid"));

        // restart on a device whose id has changed: the kept dev_id stays
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "another-device");
        // This confirms the device hash really changed, so the check after the restart proves that
        // dev_id was kept rather than computed again.
        assertNotEquals(devId, DHDeviceUtils.getDeviceMD5(activity));
        // Runs the SDK's start again, as a new process start would.
        InitManager.init(RuntimeEnvironment.getApplication());
        assertEquals(devId, CacheManager.getString("dev_id"));

        DALVADEXHelper.getInstance().onResume(activity);
        // The upload is asynchronous, so the test polls the server's /log/upload records until the
        // onResume record, whose event begins with 120001::, shows up.
        Sdk.waitFor("the onResume record", () -> server.records("/log/upload").stream().anyMatch(
                r -> r.get("event").getAsString().startsWith("120001::")));
        JsonObject record = server.records("/log/upload").stream()
                .filter(r -> r.get("event").getAsString().startsWith("120001::")).findFirst().get();
        // The record's base block carries the kept dev_id, not one taken from the changed device.
        assertEquals(devId, record.getAsJsonObject("base").get("dev_id").getAsString());
    }

    @Test
    public void captchaValidateIsCheckedByTheServer() {
        // One validate request on the captcha plug-in, reused by all three cases below.
        String validate = "{\"plugin_type\":\"captcha\",\"unionsdk_type\":\"platform\",\"event_type\":\"validate\"}";
        Sdk.Answers passed = new Sdk.Answers();
        DALVADEXHelper.getInstance().exec(activity, validate, passed);
        // The dialog is answered after exec returns; answerCaptcha waits until the dialog is
        // showing.
        answerCaptcha(true);
        String answer = passed.await(99);
        // A right code gives status 0 on code 99, with the server's 10000 in the message.
        assertTrue(answer, answer.startsWith("99,0,") && answer.contains("10000"));

        Sdk.Answers failed = new Sdk.Answers();
        DALVADEXHelper.getInstance().exec(activity, validate, failed);
        answerCaptcha(false);
        assertTrue(failed.await(99).startsWith("99,1,"));

        Sdk.Answers closed = new Sdk.Answers();
        DALVADEXHelper.getInstance().exec(activity, validate, closed);
        // Closing the dialog gives the fixed USER_CLOSE failure instead of a server check.
        answerCaptcha(null);
        assertEquals("99,1,USER_CLOSE", closed.await(99));
    }

    @Test
    public void pluginCallsFailWithoutThePluginOrTheServer() {
        Sdk.Answers missing = new Sdk.Answers();
        DALVADEXHelper.getInstance().exec(activity,
                "{\"plugin_type\":\"nosuch\",\"unionsdk_type\":\"platform\",\"event_type\":\"validate\"}", missing);
        // An unknown plug-in_type is answered straight away with its name in the message, and no
        // dialog opens.
        assertEquals("99,1,no plug-in nosuch", missing.await(99));

        // With the server stopped, even the right code must fail, because the check happens on the
        // server.
        server.stop();
        Sdk.Answers offline = new Sdk.Answers();
        DALVADEXHelper.getInstance().exec(activity,
                "{\"plugin_type\":\"captcha\",\"unionsdk_type\":\"platform\",\"event_type\":\"validate\"}", offline);
        answerCaptcha(true);
        assertTrue(offline.await(99).startsWith("99,1,"));
    }

    /** Types the right or a wrong code and validates; null closes the dialog instead. */
    private void answerCaptcha(Boolean right) {
        // Polls until a dialog exists and is showing, since it is opened after exec.
        Sdk.waitFor("the captcha dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (right == null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            return;
        }
        TextView challenge = Sdk.find(dialog.getWindow().getDecorView(), TextView.class,
                v -> v.getText().toString().startsWith("请输入验证码："));
        // The code to type is whatever follows the prompt prefix in the challenge text.
        String code = challenge.getText().toString().substring("请输入验证码：".length());
        // A wrong answer is typed as 0.
        Sdk.find(dialog.getWindow().getDecorView(), EditText.class, v -> true).setText(right ? code : "0");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void unsupportedCallsAnswerTheirCodesAndExitUsesTheDefault() {
        Sdk.Answers answers = new Sdk.Answers();
        // One Answers object serves all four calls; each await picks out its own code: 1 login, 2
        // pay, 4 logout, 3 exit.
        DALVADEXHelper.getInstance().getPlatform().login(activity, answers);
        assertEquals("1,1,Not supported", answers.await(1));
        DALVADEXHelper.getInstance().getPlatform().pay(activity, "{\"uid\":\"7\",\"proId\":\"p1\",\"price\":\"6\","
                + "\"proNum\":\"1\",\"roleId\":\"7\",\"areaId\":\"1\",\"proName\":\"gold\",\"currency\":\"CNY\"}", answers);
        assertEquals("2,1,Not supported", answers.await(2));
        DALVADEXHelper.getInstance().getPlatform().logout(activity, answers);
        assertEquals("4,1,Not supported", answers.await(4));
        // Unlike the three calls before it, exit succeeds with the default exit answer.
        DALVADEXHelper.getInstance().exit(activity, answers);
        assertEquals("3,0,exit", answers.await(3));
    }

    @Test
    public void queryAnswersTheConfigAndScreenChangesReachTheInitCallback() {
        // Each query answers a value from the configuration.
        assertEquals("20001", DALVADEXHelper.query("dh_channelId"));
        assertEquals("1", DALVADEXHelper.query("dh_mainchannel"));
        assertEquals("1", DALVADEXHelper.query("dh_secochannel"));

        Sdk.Answers answers = new Sdk.Answers();
        // Init is called first so the screen-change answer, code 105, has a callback to reach.
        DALVADEXHelper.getInstance().init(activity, answers);
        // Changing the qualifiers gives a new screen size; passing the resulting configuration to
        // onConfigurationChanged is what triggers the answer.
        RuntimeEnvironment.setQualifiers("w640dp-h360dp");
        Configuration config = activity.getResources().getConfiguration();
        activity.onConfigurationChanged(config);
        // The expected width and height come from DHDeviceUtils itself rather than fixed numbers,
        // so the check holds whatever the qualifiers turn into.
        DHDeviceUtils.Screen screen = DHDeviceUtils.getScreenSize(activity);
        assertEquals("105,0,{\"width\":" + screen.getWidth() + ",\"height\":" + screen.getHeight() + "}",
                answers.await(105));
    }
}
