/*
 * Sends a close request to the hunting endpoint; the response content is ignored and the result is
 * always null.
 */
package com.welnora.beautify.request;

import com.welnora.beautify.ServerInfo;

public class HuntingCloseTask extends OkHttpTask{
public HuntingCloseTask(){
	super(ServerInfo.buildReqUrl("?r=hunting/close"));
}
@Override
protected  Void generateResult()  {
	return null;
}
}
