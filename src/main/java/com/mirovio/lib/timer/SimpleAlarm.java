/*
 * Runs a listener after a delay, then reschedules a fresh one-shot run each interval while the
 * listener returns true. All alarms share one daemon thread, so a slow listener delays every other
 * alarm. The cancelled flag and the current future are guarded by the alarm's monitor, so cancel
 * stops both a pending run and a later reschedule.
 */
package com.mirovio.lib.timer;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class SimpleAlarm extends Alarm implements Runnable {
    private static final ScheduledExecutorService sTimer = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "SimpleAlarm");
                    // A daemon thread, so pending alarms do not keep the process's JVM alive.
                    thread.setDaemon(true);
                    return thread;
                }
            });

    private final long mInterval;
    private final AlarmListener mListener;
    private boolean mCancelled;
    private ScheduledFuture<?> mFuture;

    private SimpleAlarm(long interval, AlarmListener listener) {
        mInterval = interval;
        mListener = listener;
    }

    /**
     * Fires after delay ms, then every interval ms for as long as the listener returns true.
     */
    public static SimpleAlarm set(long interval, long delay, AlarmListener listener) {
        SimpleAlarm alarm = new SimpleAlarm(interval, listener);
        alarm.schedule(delay);
        return alarm;
    }

    private synchronized void schedule(long delay) {
        if (!mCancelled) {
            mFuture = sTimer.schedule(this, delay, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void run() {
        synchronized (this) {
            if (mCancelled) {
                return;
            }
        }
        // The listener runs outside the lock, so cancel is never blocked by it. A cancel made
        // during the call is caught by schedule's mCancelled check.
        if (mListener.onAlarmWentOff(this)) {
            schedule(mInterval);
        }
    }

    public synchronized void cancel() {
        mCancelled = true;
        if (mFuture != null) {
            mFuture.cancel(false);
        }
    }
}
