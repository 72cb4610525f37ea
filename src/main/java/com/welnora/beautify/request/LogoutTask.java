/*
 * Sends the logout request; the response content is ignored and the result is always null.
 */
package com.welnora.beautify.request;

import com.welnora.beautify.ServerInfo;

public class LogoutTask extends OkHttpTask{

	public LogoutTask() {
		super(ServerInfo.buildReqUrl("?r=user/logout_v2"));
    }

    @Override
    protected  Void generateResult()  {

        return null;
    }
}
