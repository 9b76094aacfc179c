/*
 * Runs init three times on one activity, each time after writing a different dh_channelName into
 * the framework config: first a channel that loads, then a name with no channel behind it, then an
 * empty name. Each answer is a code,status,message string fetched by its code through await, so
 * status 0 means success and 1 failure. All three cases share one test because, as the class
 * comment says, a channel inits only once per process.
 */
package com.dh;

import static org.junit.Assert.assertEquals;

import com.dh.framework.DHFramework;
import com.renberex.demo.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Sdk;

/** init loads the channel the config names (its own process: a channel inits once). */
@RunWith(RobolectricTestRunner.class)
public class ChannelInitTest {

    @Test
    public void initLoadsTheConfiguredChannelAndAnswersOnce() {
        // The name goes into the config before init is called, because init reads the channel from
        // this key.
        DHFramework.getInstance().getConf(null).DATA.putString("dh_channelName", "captcha");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Sdk.Answers answers = new Sdk.Answers();
        DALVADEXHelper.getInstance().init(activity, answers);
        assertEquals("0,0,success", answers.await(0));
        // Exactly one answer arrives, so a successful init does not call back a second time.
        assertEquals(1, answers.all.size());

        // With a name that matches no channel, init still answers on code 0, but with status 1 and
        // the platform failure message.
        DHFramework.getInstance().getConf(null).DATA.putString("dh_channelName", "nosuch");
        Sdk.Answers unknown = new Sdk.Answers();
        DALVADEXHelper.getInstance().init(activity, unknown);
        assertEquals("0,1,fail to init platform", unknown.await(0));

        // An empty name is caught by the parameter check, so the message differs from the
        // unknown-name case above.
        DHFramework.getInstance().getConf(null).DATA.putString("dh_channelName", "");
        Sdk.Answers unnamed = new Sdk.Answers();
        DALVADEXHelper.getInstance().init(activity, unnamed);
        assertEquals("0,1,init params fail", unnamed.await(0));
    }
}
