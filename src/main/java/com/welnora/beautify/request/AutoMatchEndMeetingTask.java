/*
 * Ends an auto-match meeting by posting setblacklist exactly as given, without range checks, and
 * ignores the response.
 */
package com.welnora.beautify.request;

import com.welnora.beautify.ServerInfo;

public class AutoMatchEndMeetingTask extends OkHttpTask<Void> {

    /**
     * Pass only 0 or 1, as noted.
     */
    public AutoMatchEndMeetingTask(int setBlacklist) {
        super(ServerInfo.buildReqUrl("?r=automatch/endmeeting"));
        addArgument("setblacklist", setBlacklist); //0.不加入黑名单  1.加入黑名单
    }

    @Override
    protected Void generateResult() {
        return null;
    }
}
