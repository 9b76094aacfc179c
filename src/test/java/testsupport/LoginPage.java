/*
 * Wraps the PhoneLoginActivity the SDK starts so a test can find, tap and fill its views by
 * resource id name. opened waits until the caller's application has a pending start of that
 * activity, then takes the intent and builds and sets up the activity from it. view, tap and type
 * each wait through Sdk.waitFor until the named view exists and is shown. On a timeout, the
 * failure message lists the window's id names, each marked + if shown or - if not.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.login.ui.phone.PhoneLoginActivity;

import org.robolectric.Robolectric;

/** The account SDK's login page, driven as a user does. */
public final class LoginPage {

    public final PhoneLoginActivity activity;

    private LoginPage(PhoneLoginActivity activity) {
        this.activity = activity;
    }

    /** Opens the login page the SDK asked Android to start from caller. */
    public static LoginPage opened(Activity caller) {
        Sdk.waitFor("the login page", () -> peek(caller) != null);
        // peek only looks at the queued intent; the intent is taken off the queue here, once the
        // wait has seen that it targets the login page.
        Intent intent = shadowOf(caller.getApplication()).getNextStartedActivity();
        return new LoginPage(Robolectric.buildActivity(PhoneLoginActivity.class, intent).setup().get());
    }

    private static Intent peek(Activity caller) {
        Intent next = shadowOf(caller.getApplication()).peekNextStartedActivity();
        return next != null && PhoneLoginActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
    }

    public <T extends View> T view(String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        // The tree text is built once, before waiting, so a timeout message shows the views as
        // they stood when the call began.
        Sdk.waitFor("view " + name + " in" + tree(activity.getWindow().getDecorView()), () -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        return activity.findViewById(id);
    }

    public LoginPage tap(String name) {
        // a second apart, as a user taps (the pages drop fast repeated taps)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        view(name).performClick();
        // The condition is already true, so this runs the main looper once to let the click's
        // posted work finish.
        Sdk.waitFor("the tap", () -> true);
        return this;
    }

    static String tree(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getId() > 0) {
            // Views whose ids have no resource entry throw here and are left out of the listing.
            try { sb.append(" ").append(v.getResources().getResourceEntryName(v.getId())).append(v.isShown() ? "+" : "-"); } catch (Exception e) { }
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(tree(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Whether the view of that name is on screen now. */
    public boolean shows(String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        return activity.findViewById(id) != null && activity.findViewById(id).isShown();
    }

    public LoginPage type(String name, String text) {
        ((TextView) view(name)).setText(text);
        return this;
    }
}
