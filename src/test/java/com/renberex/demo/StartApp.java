package com.renberex.demo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (mvn -q -B -Pstart test): starts the app's process under
 * Robolectric, as Android starts it, and prints what it holds. Not part of the test suite
 * (the name does not match Surefire's includes).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("ChannelId=" + App.ChannelId + " gId=" + App.gId + " areaId=" + App.areaId
                + " PhoneModel=" + App.PhoneModel + " openAd=" + App.openAd);
    }
}
