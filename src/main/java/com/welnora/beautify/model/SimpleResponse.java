/*
 * Holds iRet and sMsg and can copy them into a new LzyResponse.
 */
package com.welnora.beautify.model;

import java.io.Serializable;

public class SimpleResponse implements Serializable{
    private static final long serialVersionUID = -1477609349345966116L;

    public int iRet;
    public String sMsg;

    public LzyResponse toLzyResponse() {
        // The raw LzyResponse leaves data null.
        LzyResponse res = new LzyResponse();
        res.iRet = iRet;
        res.sMsg = sMsg;
        return res;
    }
}
