/*
 * Binds a phone number through user/bind_v2. type is always sent, but phone and smscode are added
 * only when Checker.isEmpty reports them non-empty, so an omitted value is left out rather than
 * sent blank.
 */
package com.welnora.beautify.request;

import com.mirovio.lib.util.Checker;
import com.welnora.beautify.ServerInfo;

public class BindPhoneTask extends OkHttpTask<Void> {


    public BindPhoneTask(int thirdaccount_type, String phone, String smscode) {
        super(ServerInfo.buildReqUrl("?r=user/bind_v2"));
        addArgument("type", thirdaccount_type);
        if(!Checker.isEmpty(phone)) {
            addArgument("phone", phone);
        }
        if(!Checker.isEmpty(smscode)) {
            addArgument("smscode", smscode);
        }
    }

    @Override
    protected Void generateResult() {
        return null;
    }
}
