/*
 * Posts latitude, longitude and city to the position endpoint; no result is produced.
 */
package com.welnora.beautify.request;

import com.welnora.beautify.ServerInfo;

public class ReportPositionTask extends OkHttpTask<Void> {
    public ReportPositionTask(double lat, double lng, String city) {
        super(ServerInfo.buildReqUrl("?r=report/position_v2"));
        addArgument("lat", lat);
        addArgument("lng", lng);
        // A null city is left out of the form.
        addArgument("city", city);
    }

    @Override
    protected Void generateResult() {
        return null;
    }

}
