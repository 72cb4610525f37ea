// Stand-in for Tencent's location SDK TencentLocationRequest: the update interval (the city is always looked up).
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    long interval = 5000;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setRequestLevel(int level) {
        return this;
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
