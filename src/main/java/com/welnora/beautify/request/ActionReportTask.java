/*
 * Reports a client action to site/action-report. miu_ch is always sent, then each entry of the
 * optional map as its own argument; the response is ignored.
 */
package com.welnora.beautify.request;

import com.welnora.beautify.ServerInfo;

import java.util.Map;

public class ActionReportTask extends OkHttpTask<Void> {
    public ActionReportTask(String miu_ch, Map<String, String> map) {
        super(ServerInfo.buildReqUrl("?r=site/action-report"));
        String logstring = "miu_ch="+miu_ch;
        addArgument("miu_ch", miu_ch);
        if(map != null){
            for(Map.Entry<String, String> entry:map.entrySet()){
                addArgument(entry.getKey(), entry.getValue());
                logstring+= "&" + entry.getKey()+"="+ entry.getValue();
            }
        }
    }

    @Override
    protected Void generateResult() {
        return null;
    }

    /**
     * Builds the task and starts it at once; a null map sends miu_ch alone.
     */
    public static void ActionReport(String miu_ch, Map<String, String> map)
    {
        new ActionReportTask(miu_ch,map).doRequest("report");
    }
}
