/*
 * Sends the light-on request and returns the integer "u_status" from the response.
 */
package com.welnora.beautify.request;

import com.welnora.beautify.ServerInfo;

public class LightonTask extends OkHttpTask<Integer>{
	
    public LightonTask() {
    	super(ServerInfo.buildReqUrl("?r=invite/lighton_v2"));
    }

    @Override
    protected  Integer generateResult()  {
        // If "u_status" is missing, get returns null and the call throws.
        return resultJson.getAsJsonObject().get("u_status").getAsInt();
    }
}
