/*
 * Clears one fixed red-dot state by posting state_name exchange_obj to reddot/cancel; it takes no
 * parameters.
 */
package com.welnora.beautify.request;

import com.welnora.beautify.ServerInfo;

public class CancelReddotTask extends OkHttpTask {

    public CancelReddotTask() {
        super(ServerInfo.buildReqUrl("?r=reddot/cancel"));
        addArgument("state_name", "exchange_obj"); //兑换话币
    }

    @Override
    protected Void generateResult() {
        return null;
    }
}
