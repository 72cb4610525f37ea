// Stand-in for Tencent's location SDK TencentLocationManager (a device): reports the device's last known
// location from android.location (city from Geocoder when it has one), or an error when there is none,
// on the main thread, every interval until removeUpdates.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Each listener gets its own polling thread, which ends once removeUpdates drops the listener.
 * Each result is posted to the main thread and skipped if the listener was removed meanwhile.
 * Unlike the SDK, no network positioning is done, so a listener gets error 404 until some enabled
 * provider holds a fix.
 */
public class TencentLocationManager {
    public static final int COORDINATE_TYPE_GCJ02 = 1;
    private static final int ERROR_NO_LOCATION = 404;

    private static TencentLocationManager sInstance;
    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Set<TencentLocationListener> mListeners = new CopyOnWriteArraySet<TencentLocationListener>();

    private TencentLocationManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new TencentLocationManager(context);
        }
        return sInstance;
    }

    /** Coordinates are reported as the device gives them. */
    public void setCoordinateType(int type) {
    }

    public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
        if (!mListeners.add(listener)) {
            return 0;
        }
        new Thread("TencentLocation") {
            @Override
            public void run() {
                while (mListeners.contains(listener)) {
                    report(listener, locate());
                    try {
                        Thread.sleep(request.interval);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }.start();
        // Returns 0 in every case, even for a listener already registered, while the SDK returns a
        // nonzero code when it cannot start, for example with a bad key.
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        mListeners.remove(listener);
    }

    private void report(final TencentLocationListener listener, final Fix fix) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mListeners.contains(listener)) {
                    return;
                }
                if (fix == null) {
                    listener.onLocationChanged(null, ERROR_NO_LOCATION, "no last known location");
                } else {
                    listener.onLocationChanged(fix, TencentLocation.ERROR_OK, "OK");
                }
            }
        });
    }

    private Fix locate() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        if (best == null) {
            return null;
        }
        String city = "";
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                    city = addresses.get(0).getLocality();
                }
            } catch (Exception e) {
                city = "";
            }
        }
        return new Fix(best.getLatitude(), best.getLongitude(), city);
    }

    private static class Fix implements TencentLocation {
        private final double mLatitude;
        private final double mLongitude;
        private final String mCity;

        Fix(double latitude, double longitude, String city) {
            mLatitude = latitude;
            mLongitude = longitude;
            mCity = city;
        }

        @Override
        public String getCity() {
            return mCity;
        }

        @Override
        public double getLatitude() {
            return mLatitude;
        }

        @Override
        public double getLongitude() {
            return mLongitude;
        }
    }
}
