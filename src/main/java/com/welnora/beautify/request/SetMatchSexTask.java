/*
 * Posts the match_sex and match_mode integers as decimal strings; the response data is not read.
 */
package com.welnora.beautify.request;

import com.welnora.beautify.ServerInfo;

public class SetMatchSexTask extends OkHttpTask<Void> {
    public SetMatchSexTask(int match_sex, int match_mode) {
        super(ServerInfo.buildReqUrl("?r=invite/setmatchsex_v2"));
        addArgument("match_sex", match_sex);
        addArgument("match_mode", match_mode);
    }

    @Override
    protected Void generateResult() {
        return null;
    }

}
