/*
 * Checks SimpleAlarm through a listener that counts its calls and, by its return value, asks for
 * another firing until it has fired a given number of times. A latch waits for the expected
 * firings, and a further 100 ms sleep then shows that no extra firing came.
 */
package com.mirovio.lib.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SimpleAlarmTest {

    private static Alarm.AlarmListener counter(final AtomicInteger fired, final CountDownLatch latch, final int repeats) {
        return new Alarm.AlarmListener() {
            @Override
            public boolean onAlarmWentOff(Alarm alarm) {
                latch.countDown();
                // The listener returns true while the count is below repeats. With repeats 3 it
                // returns true, true and then false, so three firings are expected.
                return fired.incrementAndGet() < repeats;
            }
        };
    }

    @Test
    public void trueRepeatsUntilFalse() throws Exception {
        AtomicInteger fired = new AtomicInteger();
        CountDownLatch latch = new CountDownLatch(3);
        SimpleAlarm.set(20, 0, counter(fired, latch, 3));
        assertTrue(latch.await(2, TimeUnit.SECONDS));
        // This pause gives any fourth firing time to happen before the count is checked.
        Thread.sleep(100);
        assertEquals(3, fired.get());
    }

    @Test
    public void falseFiresOnceAfterTheDelay() throws Exception {
        AtomicInteger fired = new AtomicInteger();
        CountDownLatch latch = new CountDownLatch(1);
        long start = System.nanoTime();
        SimpleAlarm.set(10, 150, counter(fired, latch, 1));
        assertTrue(latch.await(2, TimeUnit.SECONDS));
        // The test expects the second argument of set to hold back the first firing by at least
        // 150 ms.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(150));
        Thread.sleep(100);
        assertEquals(1, fired.get());
    }
}
