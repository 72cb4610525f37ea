/*
 * Reports a WebRTC connection event to the o_miu_client route. It tags the report with the app
 * name, the stored user id (sent as both userid and clientid), the device model and the OS
 * release. roomid, conn and msg are sent only when Checker.isEmpty finds them non-empty. The
 * five-argument constructor also sends an event argument. Although the declared result type is
 * SignalingParameters, generateResult returns null, so the task yields no parsed data.
 */
package com.welnora.beautify.request;

import android.os.Build;

import com.mirovio.lib.util.Checker;
import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.model.UserInfo;

import org.appspot.apprtc.AppRTCClient;

/**
 * 上报WebRTC连接数据
 *
 */
public class WebRtcReportDataTask extends OkHttpTask<AppRTCClient.SignalingParameters> {
    public WebRtcReportDataTask(String typeid, String roomid, String conn, String msg) {
        super(ServerInfo.buildReqUrl("?r=o_miu_client"));
        addArgument("typeid", typeid);
        addArgument("appname", "Miu");
        // The user id is read from the shared UserInfo when the task is built, so later changes to
        // it do not affect this request.
        addArgument("userid", UserInfo.getMyUserInfo().userid);
        addArgument("model", Build.MODEL);
        addArgument("os", "android");
        addArgument("version", Build.VERSION.RELEASE);
        addArgument("clientid", UserInfo.getMyUserInfo().userid);
        if (!Checker.isEmpty(roomid)) {
            addArgument("roomid", roomid);
        }
        if (!Checker.isEmpty(conn)) {
            addArgument("conn", conn);
        }
        if (!Checker.isEmpty(msg)) {
            addArgument("msg", msg);
        }
    }

    /**
     * Same arguments as the four-argument constructor, plus event.
     */
    public WebRtcReportDataTask(String typeid, String roomid, String conn, String msg, String event) {
        super(ServerInfo.buildReqUrl("?r=o_miu_client"));
        addArgument("typeid", typeid);
        addArgument("appname", "Miu");
        addArgument("userid", UserInfo.getMyUserInfo().userid);
        addArgument("model", Build.MODEL);
        addArgument("os", "android");
        addArgument("version", Build.VERSION.RELEASE);

        // event is passed to addArgument without the emptiness check applied to roomid, conn and
        // msg.
        addArgument("event", event);
        addArgument("clientid", UserInfo.getMyUserInfo().userid);
        if (!Checker.isEmpty(roomid)) {
            addArgument("roomid", roomid);
        }
        if (!Checker.isEmpty(conn)) {
            addArgument("conn", conn);
        }
        if (!Checker.isEmpty(msg)) {
            addArgument("msg", msg);
        }
    }

    @Override
    protected AppRTCClient.SignalingParameters generateResult() {
        return null;
    }
}
