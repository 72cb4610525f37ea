/*
 * Sends a vid to the videomanage/show route, passing false as the second base constructor
 * argument, and yields no result.
 */
package com.welnora.beautify.request;

import com.welnora.beautify.ServerInfo;

/**
 * 开关录播显示状态
 *
 */
public class VideoShowTask extends OkHttpTask<Void> {
    public VideoShowTask(String vid) {
        super(ServerInfo.buildReqUrl("?r=videomanage/show"), false);
        addArgument("vid", vid);
    }

    @Override
    protected Void generateResult() {
        return null;
    }
}
