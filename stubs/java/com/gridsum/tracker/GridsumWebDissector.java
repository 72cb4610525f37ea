// Stand-in for the Gridsum tracker (analytics): records nothing.
package com.gridsum.tracker;

import android.app.Activity;
import android.app.Application;
import android.util.Pair;

import java.util.List;

public class GridsumWebDissector {
    private static final GridsumWebDissector INSTANCE = new GridsumWebDissector();

    public static GridsumWebDissector getInstance() {
        return INSTANCE;
    }

    public void enableActivityTracking(Application application) {
    }

    public void trackHeartBeat() {
    }

    public void trackPageView(Activity activity) {
    }

    public void trackLocation(double latitude, double longitude) {
    }

    public void setCustomProperty(List<Pair<String, String>> properties) {
    }
}
