/*
 * Submits an invite code for activation; only success or failure matters, and the result is always
 * null.
 */
package com.welnora.beautify.request;

import com.welnora.beautify.ServerInfo;

public class InvitecodeTask extends OkHttpTask<Void>{
	
    public InvitecodeTask(String code) {
    	super(ServerInfo.buildReqUrl("?r=invitecode/activate"));
        addArgument("code", code);
    }

    @Override
    protected  Void generateResult()  {
    	
        return null;
    }
}
