/*
 * Unit tests for three scheduling helpers: a one-shot background task, a manager that fires a
 * registered callback on a period, and the throttle rule that decides when a callback is due. The
 * two threaded tests wait on latches capped at five seconds, so a stalled thread fails the test
 * instead of hanging it.
 */
package org.braretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class BraretroTest {

    @Test
    public void asyncTaskRunsOnceInTheBackground() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicInteger runs = new AtomicInteger();
        Thread caller = Thread.currentThread();
        AsyncTask task = new AsyncTask(arg -> {
            assertTrue(Thread.currentThread() != caller);
            assertEquals("arg", arg);
            runs.incrementAndGet();
            done.countDown();
        }, "arg");
        task.start();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // A second start after the run must not run the callback again; the short sleep gives any
        // stray second run time to bump the counter before it is read.
        task.start();
        Thread.sleep(100);
        assertEquals(1, runs.get());
    }

    @Test
    public void throttleManagerFiresEveryInterval() throws Exception {
        CountDownLatch fired = new CountDownLatch(3);
        ThrottleManager manager = new ThrottleManager();
        manager.add((key, data, curr) -> {
            assertEquals("log", key);
            assertEquals("data", data);
            fired.countDown();
        }, "log", "data", 20);
        manager.start();
        assertTrue(manager.isRunning());
        assertTrue(fired.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void throttleRulesForDelayIntervalAndLimit() {
        Throttle throttle = new Throttle(null, null, null, 100);
        throttle.reset();
        long start = throttle.startTime;
        throttle.setDelay(10);
        // Traced with a 100 ms interval and 10 ms delay: 0 before the delay, 1 at start+10, then
        // due only 100 ms after that firing, so +50 waits and +110 fires.
        assertEquals(0, throttle.check(start + 5));
        assertEquals(1, throttle.check(start + 10));   // first after the delay
        assertEquals(0, throttle.check(start + 50));   // then every interval from the last
        assertEquals(1, throttle.check(start + 110));
        // With two firings already counted, the next due point at +210 (100 ms after +110) reports
        // 2 instead of 1, while +150 is only 40 ms on and gives 0.
        throttle.limit = 2;
        assertEquals(0, throttle.check(start + 150));
        assertEquals(2, throttle.check(start + 210));  // limit reached: expired
    }
}
