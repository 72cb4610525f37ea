/*
 * Sends a named room command with its parameters and yields the sign string read from the response
 * data.
 */
package com.welnora.beautify.request;

import com.welnora.beautify.ServerInfo;

public class RoomCmdTask extends OkHttpTask<String> {
    public RoomCmdTask(String cmd_name, String cmd_params) {
        super(ServerInfo.buildReqUrl("?r=sys/roomcmd"));
        addArgument("cmd_name", cmd_name);
        addArgument("cmd_params", cmd_params);
    }

    @Override
    protected String generateResult() {
        // Needs the data to be an object with a sign field; null data never reaches this method.
        return resultJson.getAsJsonObject().get("sign").getAsString();
    }

}
