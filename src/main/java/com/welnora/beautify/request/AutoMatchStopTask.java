/*
 * Posts to automatch/stop with no arguments of its own; the result is always null.
 */
package com.welnora.beautify.request;

import com.welnora.beautify.ServerInfo;

/**
 * 停止自动匹配
 */

public class AutoMatchStopTask extends OkHttpTask<Void> {

    /**
     * 停止自动匹配
     */
    public AutoMatchStopTask() {
        super(ServerInfo.buildReqUrl("?r=automatch/stop"));
    }

    @Override
    protected Void generateResult() {
        return null;
    }
}
