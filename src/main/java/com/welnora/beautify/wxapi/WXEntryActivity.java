/*
 * Receives WeChat SDK results for this app. onCreate and onNewIntent hand each incoming intent to
 * IWXAPI.handleIntent, which calls back onReq or onResp. onResp passes a successful login code to
 * LoginHelpUtil, shows a short toast for failures, and finishes the activity in every case.
 */
package com.welnora.beautify.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.mirovio.lib.util.Checker;
import com.welnora.beautify.utils.LoginHelpUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mWxapi = null;

    /**
     * Compared with resp.getType() in onResp to tell login results from share results.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1; //login
    private static final int RETURN_MSG_TYPE_SHARE = 2; //share

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        mWxapi.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the newest intent before it is handled.
        setIntent(intent);
        mWxapi.handleIntent(intent, this);
    }

    /**
     * Requests coming from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        String msg;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                switch (resp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:
                        //微信登录
                        SendAuth.Resp sendResp = (SendAuth.Resp) resp;
                        // Only a successful login carries an authorization code; the response is
                        // cast to SendAuth.Resp and its code passed on before the activity closes.
                        LoginHelpUtil.getInstance().gotoLoginByWechat(sendResp.code);
                        this.finish();
                        return;
                    // Other successful results, such as a completed share, just close the
                    // activity.
                    default:
                        this.finish();
                        return;
                }
            default:
                // The message starts as a generic "operation failed". It becomes a login failure
                // message for type 1, and a video share failure message when a share's transaction
                // string contains "video".
                msg = "操作失败";
                if (resp.getType() == RETURN_MSG_TYPE_LOGIN) {
                    msg = "微信登录不成功";
                }
                if (!Checker.isEmpty(resp.transaction) && resp.transaction.contains("video")
                        && resp.getType() == RETURN_MSG_TYPE_SHARE) {
                    msg = "视频分享失败";
                }
                Toast.makeText(this.getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                break;
        }
        this.finish();
    }

}
