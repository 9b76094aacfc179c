package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.renberex.demo.SdwActivity;
import com.renberex.demo.sdw.UserManager;
import com.renberex.test.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import stubserver.SdkServer;

/**
 * Base of the app's tests after login: the replacement server and the launcher, from which a
 * user ticks the privacy row, taps Start and logs in as a guest.
 */
public abstract class GameTest {

    protected SdkServer server;
    protected SdwActivity app;

    @Before
    public void startServerAndApp() throws Exception {
        server = TestServer.start();
        app = Robolectric.buildActivity(SdwActivity.class).setup().get();
        app.findViewById(R.id.checkbox).performClick();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Start, then the guest login on the SDK's login page. */
    protected void startAsGuest() {
        app.findViewById(R.id.btn_start_game).performClick();
        LoginPage.opened(app).tap("dalvadex_login_atv").tap("dalvadex_btn_guest_login");
    }

    /** Logs in as a guest and waits for the game page to open and the cover to go. */
    protected ShadowWebView playing() {
        startAsGuest();
        Sdk.waitFor("the game page", () -> UserManager.getInstance().isLogin);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        return gamePage();
    }

    /** The web page of the latest dialog that shows one with that address part, or null. */
    protected static ShadowWebView dialogPage(String part) {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            WebView page = Sdk.find(ShadowDialog.getShownDialogs().get(i).getWindow().getDecorView(), WebView.class,
                    v -> String.valueOf(shadowOf(v).getLastLoadedUrl()).contains(part));
            if (page != null) {
                return shadowOf(page);
            }
        }
        return null;
    }

    /** The X5 game page, as the system WebView it falls back to under Robolectric. */
    protected ShadowWebView gamePage() {
        View page = ((com.tencent.smtt.sdk.WebView) app.findViewById(R.id.info_webview)).getView();
        return shadowOf((android.webkit.WebView) page);
    }
}
