package com.dalvadex.account;

import static org.junit.Assert.assertEquals;

import com.dh.DALVADEXHelper;
import com.dh.framework.utils.DHSecurityUtils;
import com.dh.plugin.base.platform.DHBasePlatform;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import testsupport.AccountTest;
import testsupport.LoginPage;

/** Steps the account SDK's later jobs share: accounts made on the server, password login, id numbers. */
abstract class AccountJobTest extends AccountTest {

    protected DHBasePlatform platform() {
        return DALVADEXHelper.getInstance().getPlatform();
    }

    /** Registers name/password on the server as the register page does (E18), without the page. */
    protected String registerOnServer(String name, String password) throws IOException {
        String query = "action=accountreg&appid=10001&invitecode=demo&username=" + URLEncoder.encode(name, "UTF-8")
                + "&userpwd=" + DHSecurityUtils.getMd5(password);
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/Native/AjaxRegSDKHandler.ashx?" + query).openConnection();
        http.setRequestMethod("POST");
        try (InputStream in = http.getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(body, 10000, JsonParser.parseString(body).getAsJsonObject().get("resultCode").getAsInt());
        }
        return server.account(name).get("accountid").getAsString();
    }

    /** Logs in by name and password on the login page (from the history page, through "other"). */
    protected void passwordLogin(LoginPage page, String name, String password) {
        if (page.shows("dalvadex_tv_btn_other")) {
            page.tap("dalvadex_tv_btn_other");
        }
        page.tap("dalvadex_btn_account_login").tap("dalvadex_login_atv")
                .type("dalvadex_edittext_name", name).type("dalvadex_edittext_pwd", password).tap("dalvadex_btn_login");
    }

    /** The guest of this device logs in from the login page; its account id. */
    protected String guestLogin() {
        login().tap("dalvadex_login_atv").tap("dalvadex_btn_guest_login");
        return accountId(loginAnswer());
    }

    /** A well-formed 18-digit id number of someone born on that day (check digit included). */
    protected static String idCard(LocalDate birth) {
        String body = "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        return body + "10X98765432".charAt(sum % 11);
    }

}
