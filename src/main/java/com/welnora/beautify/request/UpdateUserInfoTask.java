/*
 * Sends profile changes to the user/update_v2 route and yields no result. The four-argument
 * constructor also sends tags and, when chosen, a birthday; the two-argument one sends only
 * nickname and sex.
 */
package com.welnora.beautify.request;

import com.welnora.beautify.ServerInfo;

/**
 * 更新用户信息
 *
 */
public class UpdateUserInfoTask extends OkHttpTask<Void> {

    public UpdateUserInfoTask(String nickname, int sex, String birthday, String tag) {
        super(ServerInfo.buildReqUrl("?r=user/update_v2"));
        addArgument("nickname", nickname);
        addArgument("sex", sex);
        // The tag is encoded with the platform default charset, and Base64.DEFAULT adds a trailing
        // line break; a null tag throws here.
        addArgument("tags1", android.util.Base64.encodeToString(tag.getBytes(), android.util.Base64.DEFAULT));
        // Birthday is left out when it is null or still equals the unselected prompt string.
        if (birthday != null && !birthday.equals("请选择生日")) {
            addArgument("birthday", birthday);
        }
    }

    public UpdateUserInfoTask(String nickname, int sex) {
        super(ServerInfo.buildReqUrl("?r=user/update_v2"));
        addArgument("nickname", nickname);
        addArgument("sex", sex);
    }

    @Override
    protected Void generateResult() {
        return null;
    }
}
