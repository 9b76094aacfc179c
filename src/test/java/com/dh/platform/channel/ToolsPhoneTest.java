/*
 * Tests the tools plug-in's bindUserPhone through exec, always with code 33. It sends a code to a
 * number, reads the code the server issued, then checks that a wrong code fails, the issued code
 * binds the phone, query shows the number masked, and an unknown key fails.
 */
package com.dh.platform.channel;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.PluginTest;

/** tools' bindUserPhone: the code the server sent binds the phone, another does not. */
@RunWith(RobolectricTestRunner.class)
public class ToolsPhoneTest extends PluginTest {

    /**
     * Calls bindUserPhone with the given key and JSON, always on code 33, and returns its answer.
     */
    private String bind(String key, String json) throws Exception {
        return exec("tools", "bindUserPhone", key, json, 33);
    }

    @Test
    public void aPhoneBindsWithTheServersCodeOnly() throws Exception {
        // A guest login comes first, since a phone is bound to a logged-in account.
        guest();
        assertTrue(bind("send", "{\"mobile\":\"13800000033\"}").startsWith("33,0,"));
        String code = server.lastSmsCode("13800000033");
        // The wrong code always differs from the real one: if the server sent 000000, 111111 is
        // used instead.
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertTrue(bind("bind", "{\"mobile\":\"13800000033\",\"code\":\"" + wrong + "\"}").startsWith("33,1,"));
        assertTrue(bind("bind", "{\"mobile\":\"13800000033\",\"code\":\"" + code + "\"}").startsWith("33,0,"));
        String query = bind("query", null);
        // The query masks the middle of the number: 13800000033 becomes 138****0033.
        assertTrue(query, query.startsWith("33,0,{\"isBind\":1,\"mobile\":\"138****0033\""));
        assertTrue(bind("nosuch", null).startsWith("33,1,"));
    }
}
