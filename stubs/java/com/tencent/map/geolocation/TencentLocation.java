// Stand-in for Tencent's location SDK TencentLocation: one fix as reported by the stand-in manager.
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;

    String getCity();

    double getLatitude();

    double getLongitude();
}
