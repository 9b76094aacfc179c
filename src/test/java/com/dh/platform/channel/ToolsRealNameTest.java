package com.dh.platform.channel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.TextView;

import com.dh.platform.utils.PlatformLoader;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.PluginTest;
import testsupport.Sdk;

/** tools' realNameAuth in China: the account SDK's id card dialog takes the user's real name. */
@RunWith(RobolectricTestRunner.class)
public class ToolsRealNameTest extends PluginTest {

    @Test
    public void realNameAuthTakesTheIdCard() {
        guest();
        // the plug-in's realNameAuth, as the facade hands it to its channel
        PlatformLoader.createPlatform("tools").realNameAuth(game, answers);
        Sdk.waitFor("the id card dialog", () -> game.getFragmentManager().findFragmentByTag("idcard") != null);
        Dialog dialog = ((DialogFragment) game.getFragmentManager().findFragmentByTag("idcard")).getDialog();
        ((TextView) dialog.findViewById(id("dalvadex_edittext_name"))).setText("张三");
        ((TextView) dialog.findViewById(id("dalvadex_edittext_idcard"))).setText("11010519491231002X");
        // a second after the last tap (the dialog drops fast repeated taps)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(id("dalvadex_btn_commit")).performClick();
        assertEquals("22,0,{\"isRealNameAuth\":1,\"isAdult\":1}", answers.await(22));
    }

    private int id(String name) {
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }
}
