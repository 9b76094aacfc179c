/*
 * Tests the pay checker that polls an order's status on the server. A test order is opened and the
 * checker started on it, then the looper clock runs in half-second steps while status queries are
 * counted in the server log. Once the order is paid, the success action runs exactly once and
 * polling stops; stop ends polling without running the action.
 */
package com.dalvadex.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dh.common.pay.PayChecker;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.PayTest;

@RunWith(RobolectricTestRunner.class)
public class PayCheckerTest extends PayTest {

    /**
     * Counts runs of the success action handed to the checker.
     */
    private final AtomicInteger successes = new AtomicInteger();
    private PayChecker checker;
    private String orderId;

    private void startChecking() throws Exception {
        openCashier();
        orderId = server.payments().orders().get(0).get("orderid").getAsString();
        checker = new PayChecker(game, successes::incrementAndGet);
        checker.start("token", orderId);
        // Two queries show that polling repeats rather than checking just once.
        advanceUntil("two status queries", () -> queries() >= 2);
    }

    @Test
    public void pollsTheOrderUntilPaidThenRunsItsActionOnce() throws Exception {
        startChecking();
        assertEquals(0, successes.get());
        assertTrue(checker.isRunning());

        server.payments().markPaid(orderId);
        advanceUntil("the success action", () -> successes.get() > 0);
        int queries = queries();
        // Ten more seconds with no new query and still one success show that polling ended after
        // payment.
        advanceSeconds(10);
        assertEquals(1, successes.get());
        assertEquals(queries, queries());
        assertTrue(checker.isPaid());
    }

    @Test
    public void stopEndsThePolling() throws Exception {
        startChecking();
        checker.stop();
        int queries = queries();
        advanceSeconds(10);
        assertEquals(queries, queries());
        assertFalse(checker.isRunning());
        assertEquals(0, successes.get());
    }

    private int queries() {
        // Each status query leaves one server log line holding the order id followed by status:.
        return (int) server.log().stream().filter(line -> line.contains(orderId + " status:")).count();
    }

    private static void advanceSeconds(int seconds) {
        int[] steps = {0};
        // The condition counts its own checks, and each false check is followed by one half-second
        // step. For 10 seconds that gives 20 false checks and 20 steps, and the 21st check ends
        // the loop.
        advanceUntil(seconds + " seconds", () -> ++steps[0] > 2 * seconds);
    }

    /** Lets the clock run half a second at a time until the condition holds. */
    private static void advanceUntil(String what, BooleanSupplier condition) {
        // The 15-second deadline is measured in real time, since the looper clock only moves when
        // idled.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                // The short real sleep gives other threads, such as the server's, time to work
                // between steps.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
