/*
 * H5 page URLs built by ServerInfo once, at class load; later environment switches don't change
 * them.
 */
package com.welnora.beautify;

/**
 * 应用内 H5 页面地址
 */
public class Constants {

    public static final String HELP_URL = ServerInfo.buildReqUrl("?r=h5/help");

    public static final String FEEDBACK_URL = ServerInfo.buildReqUrl("?r=h5/feedback");

    public static final String PROTOCAL_URL = ServerInfo.buildReqUrl("?r=h5/protocol");
}
