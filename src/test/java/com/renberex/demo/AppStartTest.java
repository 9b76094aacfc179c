/*
 * Checks that the process starts from the manifest's Application, App, and that App then loads its
 * config. ProxyAppDispatcher logs under the DHUnion tag; the test expects an
 * initProxyApplication:null entry and onProxyCreate logged after attachProxyBaseContext, then
 * checks App's static config fields.
 */
package com.renberex.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The process starts as Android starts it: the manifest's Application, then its config. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void processStartsFromTheManifest() {
        // The running Application is App's own instance.
        assertSame(App.getInstance(), RuntimeEnvironment.getApplication());

        // ProxyAppDispatcher looked up the configured channel's Application and carried on
        List<String> dispatcher = ShadowLog.getLogsForTag("DHUnion").stream()
                .map(item -> item.msg).collect(Collectors.toList());
        // null here means no Application was found for the channel, and start-up went on anyway.
        assertTrue(dispatcher.toString(), dispatcher.contains("initProxyApplication:null"));
        // The order of the two log entries shows that the base context was attached before
        // creation.
        assertTrue(dispatcher.toString(), dispatcher.indexOf("onProxyCreate")
                > dispatcher.indexOf("attachProxyBaseContext"));

        // These static fields are filled from the config at start-up.
        assertEquals(10010, App.ChannelId);
        assertEquals(1001, App.gId);
        assertEquals(1, App.areaId);
        assertEquals("dianhunv2", App.ChannelName);
        assertFalse(App.openAd);
    }
}
