/*
 * Posts to automatch/enter with no arguments of its own and ignores the response.
 */
package com.welnora.beautify.request;

import com.welnora.beautify.ServerInfo;

/**
 * 进入自动匹配
 */

public class AutoMatchEnterTask extends OkHttpTask<Void> {

    /**
     * 进入自动匹配
     */
    public  AutoMatchEnterTask() {
        super(ServerInfo.buildReqUrl("?r=automatch/enter"));
    }

    @Override
    protected Void generateResult() {
        return null;
    }
}
