package com.mirovio.lib.timer;

public abstract class Alarm {

    /**
     * Called off the UI thread. Returning true fires the alarm again one interval later.
     */
    public interface AlarmListener {
        boolean onAlarmWentOff(Alarm alarm);
    }
}
