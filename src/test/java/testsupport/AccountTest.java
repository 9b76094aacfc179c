package testsupport;

import static org.junit.Assert.assertEquals;

import com.dh.DALVADEXHelper;
import com.dh.framework.utils.DHJsonUtils;
import com.renberex.demo.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import stubserver.SdkServer;

/**
 * Base of the account SDK's tests: the replacement server, a game screen that has inited the SDK
 * (channel dianhunv2), and the steps a user takes. Each test class runs in its own process, as
 * the SDK keeps process-wide state.
 */
public abstract class AccountTest {

    protected SdkServer server;
    protected MainActivity game;
    protected Sdk.Answers answers;

    @Before
    public void startGameAndServer() throws Exception {
        server = TestServer.start();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        answers = new Sdk.Answers();
        DALVADEXHelper.getInstance().init(game, answers);
        answers.await(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The game asks to log in; the SDK's login page opens. */
    protected LoginPage login() {
        answers.all.clear();
        DALVADEXHelper.getInstance().getPlatform().login(game, answers);
        return LoginPage.opened(game);
    }

    /** The next login answer the game gets. */
    protected String loginAnswer() {
        String answer = answers.await(1);
        answers.all.clear();
        return answer;
    }

    protected void logout() {
        DALVADEXHelper.getInstance().getPlatform().logout(game, answers);
        assertEquals("4,0,logout", answers.await(4));
        answers.all.clear();
    }

    protected static String accountId(String answer) {
        return DHJsonUtils.fromJson(answer.substring(answer.indexOf('{'))).optString("accountid");
    }

    /** Phone number, then the SMS code from the server's log, on the login page. */
    protected String loginByPhone(LoginPage page, String mobile) {
        enterPhoneCode(page, mobile);
        return loginAnswer();
    }

    protected void enterPhoneCode(LoginPage page, String mobile) {
        // one SMS code a minute
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        if (page.shows("dalvadex_tv_btn_other")) {
            page.tap("dalvadex_tv_btn_other");
        }
        page.tap("dalvadex_login_atv").type("dalvadex_edittext_phone", mobile).tap("dalvadex_btn_get_code");
        Sdk.waitFor("the SMS code", () -> server.lastSmsCode(mobile) != null);
        page.type("dalvadex_chaptcha_et", server.lastSmsCode(mobile));
    }

    /** Registers name/password from the account login page, which it returns to. */
    protected LoginPage register(LoginPage page, String name, String password) {
        page.tap("dalvadex_tv_btn_register").tap("dalvadex_register_atv")
                .type("dalvadex_edittext_name", name).type("dalvadex_edittext_pwd", password).tap("dalvadex_btn_register");
        Sdk.waitFor("registered", () -> "注册成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        return page;
    }
}
