package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dh.callback.IDHSDKCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Test helpers: waiting on the main looper, collecting SDK answers, finding views. */
public final class Sdk {

    private Sdk() {
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The page or dialog as Android makes it anew when its screen is rebuilt (after a rotation or
     * in a restored process): by its class name, with its arguments.
     */
    public static Fragment madeAnew(Fragment fragment) {
        return Fragment.instantiate(fragment.getActivity(), fragment.getClass().getName(), fragment.getArguments());
    }

    /** The answers an SDK callback got, as "requestCode,resultCode,data". */
    public static class Answers implements IDHSDKCallback {
        public final List<String> all = new ArrayList<>();

        @Override
        public void onDALVADEXResult(int requestCode, int resultCode, String data) {
            all.add(requestCode + "," + resultCode + "," + data);
        }

        /** Waits for the first answer with that request code and returns it. */
        public String await(int requestCode) {
            waitFor("answer " + requestCode + " in " + all, () -> find(requestCode) != null);
            return find(requestCode);
        }

        public String find(int requestCode) {
            for (String answer : all) {
                if (answer.startsWith(requestCode + ",")) {
                    return answer;
                }
            }
            return null;
        }
    }

    /** The first view under root that matches. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test((T) root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
