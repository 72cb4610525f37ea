/*
 * Asks the videomanage/delete route to delete the video with the given vid and returns no result.
 */
package com.welnora.beautify.request;

import com.welnora.beautify.ServerInfo;

/**
 * 删除指定录播
 *
 */
public class VideoDeleteTask extends OkHttpTask<Void> {
    public VideoDeleteTask(String vid) {
        // false is passed as the base constructor's second argument.
        super(ServerInfo.buildReqUrl("?r=videomanage/delete"), false);
        addArgument("vid", vid);
    }

    @Override
    protected Void generateResult() {
        return null;
    }
}
