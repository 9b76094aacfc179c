/*
 * Logs in six phone accounts in turn and checks that the recent-account store keeps five, newest
 * first. It also checks that picking a row in the account spinner logs in that account. Finally,
 * deleting a row shrinks the list and leaves the first stored account both shown and used for
 * login.
 */
package com.dalvadex.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;

import com.dalvadex.login.common.db.UserInfoStore;
import com.dalvadex.login.common.db.entities.UserInfo;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AccountTest;
import testsupport.LoginPage;

@RunWith(RobolectricTestRunner.class)
public class HistoryLoginTest extends AccountTest {

    /**
     * Looks up the server account by its phone number and returns its account id.
     */
    private String accountOf(String mobile) {
        return server.account(mobile).get("accountid").getAsString();
    }

    @Test
    public void recentAccountsAreListedPickedAndForgottenAndTheShownOneLogsIn() {
        for (int i = 1; i <= 6; i++) {
            loginByPhone(login(), "1370000000" + i);
            logout();
        }
        List<UserInfo> kept = UserInfoStore.getInstance().getRecentUsers(game);
        assertEquals(5, kept.size());
        // Numbers ending 1 to 6 logged in in that order, so the one ending 1 is dropped and the
        // one ending 6 leads the list.
        assertEquals(accountOf("13700000006"), kept.get(0).getUid());

        LoginPage page = login();
        Spinner list = page.view("dalvadex_sp_account");
        assertEquals(5, list.getAdapter().getCount());
        list.setSelection(1);
        page.tap("dalvadex_btn_login");
        // Row 1 is the second newest, the number ending 5.
        assertEquals(accountOf("13700000005"), accountId(loginAnswer()));

        logout();
        page = login();
        list = page.view("dalvadex_sp_account");
        list.setSelection(2);
        // Runs queued main-thread work so the new selection is applied before the row is built.
        shadowOf(Looper.getMainLooper()).idle();
        // Builds row 0 fresh and clicks its delete button; the one-second idle below lets the
        // delete and the list refresh finish.
        list.getAdapter().getView(0, null, list)
                .findViewById(game.getResources().getIdentifier("dalvadex_item_btn", "id", game.getPackageName()))
                .performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, UserInfoStore.getInstance().getRecentUsers(game).size());
        // the account shown after the delete is the first, and it is the one that logs in
        String shown = ((UserInfo) list.getSelectedItem()).getUid();
        assertEquals(UserInfoStore.getInstance().getRecentUsers(game).get(0).getUid(), shown);
        page.tap("dalvadex_btn_login");
        assertEquals(shown, accountId(loginAnswer()));
    }
}
