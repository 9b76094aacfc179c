package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

/** A dialog of the account SDK (a DialogFragment shown over an activity under a tag), driven as a user does. */
public final class AccountDialog {

    public final DialogFragment fragment;

    private AccountDialog(DialogFragment fragment) {
        this.fragment = fragment;
    }

    /** Waits until the dialog shown under tag over host is on screen. */
    public static AccountDialog shown(Activity host, String tag) {
        Sdk.waitFor("the dialog " + tag, () -> find(host, tag) != null);
        return new AccountDialog(find(host, tag));
    }

    /** The dialog shown under tag over host now, or null. */
    public static DialogFragment find(Activity host, String tag) {
        Fragment f = host.getFragmentManager().findFragmentByTag(tag);
        if (f instanceof DialogFragment && f.isAdded() && ((DialogFragment) f).getDialog() != null
                && ((DialogFragment) f).getDialog().isShowing()) {
            return (DialogFragment) f;
        }
        return null;
    }

    public boolean isShowing() {
        return fragment.isAdded() && fragment.getDialog() != null && fragment.getDialog().isShowing();
    }

    public <T extends View> T view(String name) {
        View root = fragment.getDialog().getWindow().getDecorView();
        int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
        Sdk.waitFor("view " + name + " in" + LoginPage.tree(root), () -> root.findViewById(id) != null && root.findViewById(id).isShown());
        return root.findViewById(id);
    }

    /** Whether the view of that name is on screen now. */
    public boolean shows(String name) {
        View root = fragment.getDialog().getWindow().getDecorView();
        View v = root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
        return v != null && v.isShown();
    }

    public String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    public AccountDialog type(String name, String text) {
        ((TextView) view(name)).setText(text);
        return this;
    }

    public AccountDialog tap(String name) {
        // a second apart, as a user taps (the dialogs drop fast repeated taps)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view(name).performClick();
        Sdk.waitFor("the tap", () -> true);
        return this;
    }
}
