/*
 * Holds one stored row: its event id and the parameter string that StatTimer writes out as one
 * line.
 */
package com.welnora.stat.db;

public class StatData {

    public String eventId;
    public String param;

    public StatData(String eventId, String param) {
        this.eventId = eventId;
        this.param = param;
    }

    public String getEventId() {
        return eventId;
    }

    public String getParam() {
        return param;
    }
}
