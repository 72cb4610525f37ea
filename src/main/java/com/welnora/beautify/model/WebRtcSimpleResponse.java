/*
 * Serializable response that carries only a result string.
 */
package com.welnora.beautify.model;

import java.io.Serializable;

public class WebRtcSimpleResponse implements Serializable {
    private static final long serialVersionUID = -1477609349345966116L;

    public String result;

    /**
     * Wraps result in a raw WebRtcResponse whose params stays null.
     */
    public WebRtcResponse toWebRtcResponse() {
        WebRtcResponse respone = new WebRtcResponse();
        respone.result  = result;
        return respone;
    }
}
