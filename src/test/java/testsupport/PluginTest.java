package testsupport;

import android.app.Dialog;
import android.webkit.WebView;

import com.dh.DALVADEXHelper;
import com.dh.framework.DHFramework;
import com.renberex.demo.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the plug-in tests (step 8): the game's calls to a plug-in through exec. A test class
 * that names a channel runs the game with it (set before the SDK's first call: the SDK keeps the
 * first channel it loads); the game then has called init without waiting for its answer.
 */
public abstract class PluginTest extends AccountTest {

    /** The game's pay info: 6 CNY of gold for role 7 of user 7 in area 1. */
    protected static final String PAY = "{\"uid\":\"7\",\"proId\":\"p1\",\"price\":\"6\",\"proNum\":\"1\","
            + "\"roleId\":\"7\",\"areaId\":\"1\",\"proName\":\"gold\",\"currency\":\"CNY\"}";

    /** The channel (config dh_channelName) the game runs with; null for the demo's own. */
    protected String channel() {
        return null;
    }

    @Before
    @Override
    public void startGameAndServer() throws Exception {
        if (channel() == null) {
            super.startGameAndServer();
            return;
        }
        DHFramework.getInstance().getConf(null).DATA.putString("dh_channelName", channel());
        server = TestServer.start();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        answers = new Sdk.Answers();
        DALVADEXHelper.getInstance().init(game, answers);
    }

    /** exec {plugin_type, "platform", event_type, event_key, jsonstring}; the answer with that code (none for -1). */
    protected String exec(String plugin, String type, String key, String json, int code) throws Exception {
        answers.all.clear();
        JSONObject param = new JSONObject().put("plugin_type", plugin).put("unionsdk_type", "platform")
                .put("event_type", type).put("event_key", key).put("jsonstring", json);
        DALVADEXHelper.getInstance().exec(game, param.toString(), answers);
        return code < 0 ? null : answers.await(code);
    }

    /** Logs in as the device's guest; the account id. */
    protected String guest() {
        login().tap("dalvadex_login_atv").tap("dalvadex_btn_guest_login");
        return accountId(loginAnswer());
    }

    /** The web view of the dialog of that type, once it shows. */
    public static WebView page(Class<? extends Dialog> type) {
        Sdk.waitFor("a " + type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog()));
        return Sdk.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class, w -> true);
    }
}
