/*
 * Fetches the ad configuration for the video-select screen and applies it there: a one-time
 * full-screen web dialog for the activity ad, a side image ad and a red dot. sendRequest runs an
 * HTTP task tagged with this object. The task's parse step stores the result in mAdBean, so
 * getImageGotoUrl and isShowRedDot read the latest response. stopRequest cancels the request by
 * the same tag, and closing the web dialog calls back into the fragment.
 */
package com.welnora.beautify.view;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.mirovio.lib.task.TaskException;
import com.mirovio.lib.task.TaskListener;
import com.mirovio.lib.util.LLog;
import com.mirovio.skeleton.util.GsonUtil;
import com.lzy.okgo.OkGo;
import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.activity.BaseActivity;
import com.welnora.beautify.fragment.VideoSelectFragment;
import com.welnora.beautify.request.OkHttpTask;

/**
 * 获取视频活动广告url
 */
public class AdConfigPlugin {
    public static final String TAG = AdConfigPlugin.class.getSimpleName();
    private VideoSelectFragment mVideoSelectFragment;
    /**
     * Stays true until the first non-null response arrives, so the activity ad dialog is offered
     * only for the first result.
     */
    private boolean mIsShowActAd = true;
    private FullScreenWebViewDialog mWebDialog;
    private AdBean mAdBean;

    public AdConfigPlugin(VideoSelectFragment videoSelectFragment) {
        this.mVideoSelectFragment = videoSelectFragment;
    }

    public void sendRequest() {
        new AdConfigTask()
                .addFinishedListener(new TaskListener.TaskFinishedListener<AdBean>() {
                    @Override
                    public void onTaskFinished(AdBean adBean) {
                        if (adBean != null && mVideoSelectFragment != null) {
                            // isFromUmengPush runs only when an activity URL is present, because
                            // of short-circuit evaluation, and it clears the activity's push flag
                            // as a side effect.
                            if (!TextUtils.isEmpty(adBean.act_url) && !isFromUmengPush()) {
                                if (mIsShowActAd) {//只在进入页面时弹出一次活动广告
                                    showDialog(adBean.act_url);
                                }
                            }

                            // Cleared even when no dialog was shown, for example when the URL was
                            // empty or the screen was opened from a push.
                            mIsShowActAd = false;
                            if (!TextUtils.isEmpty(adBean.img_url)) {
                                mVideoSelectFragment.setImageSideAd(adBean.img_url);
                            }


                            // isShowRedDot reads mAdBean, which generateResult assigned and
                            // returned as this result; a show_reddot of 0 hides the dot, and any
                            // other value shows it.
                            if (isShowRedDot()) {
                                mVideoSelectFragment.showRedDot(View.VISIBLE);
                            } else {
                                mVideoSelectFragment.showRedDot(View.GONE);
                            }
                        }

                    }
                })
                .addFailedListener(new TaskListener.TaskFailedListener() {
                    @Override
                    public void onTaskFailed(Object task, TaskException ex) {
                        LLog.e(TAG, "get ad fail-->" + ex.getMessage() + ", " + ex.getErrorCode());
                    }
                })
                .doRequest(this);
    }

    /**
     * Returns true at most once per push. When the hosting BaseActivity's flag is set, the flag is
     * reset to false, so later responses are treated as normal entries.
     */
    private boolean isFromUmengPush() {
        boolean isFromUmengPush = false;
        if (mVideoSelectFragment.mActivity != null &&
                mVideoSelectFragment.mActivity instanceof BaseActivity) {
            if (((BaseActivity) mVideoSelectFragment.mActivity).showDialogByUmnegPush) {
                isFromUmengPush = true;
                ((BaseActivity) mVideoSelectFragment.mActivity).showDialogByUmnegPush = false;
            }
        }
        return isFromUmengPush;
    }

    public void stopRequest() {
        OkGo.getInstance().cancelTag(this);
    }

    public void dismissDialog() {
        if (mWebDialog != null && mWebDialog.isShowing()) {
            mWebDialog.dismiss();
        }
    }

    /**
     * Any dialog already showing is closed first, so at most one ad dialog is open. Its dismiss
     * listener calls the fragment's getAdConfig.
     */
    public void showDialog(String adUrl) {
        dismissDialog();
        mWebDialog = new FullScreenWebViewDialog(mVideoSelectFragment.getActivity(), adUrl);
        mWebDialog.show();

        mWebDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mVideoSelectFragment != null) {
                    mVideoSelectFragment.getAdConfig();
                }
            }
        });
    }

    public String getImageGotoUrl(){
        // Returns an empty string until a response has been parsed.
        return mAdBean == null ? "" : mAdBean.img_goto_url;
    }

    public boolean isShowRedDot() {
        return mAdBean != null && mAdBean.show_reddot != 0;
    }

    /**
     * http请求获取数据
     */
    private class AdConfigTask extends OkHttpTask<AdBean> {
        public AdConfigTask() {
            super(ServerInfo.buildReqUrl("?r=act/getconfig"));
        }

        @Override
        protected AdBean generateResult() {
            // A parse failure is only printed and leaves mAdBean at its previous value, so the
            // task can return the earlier response, or null if none came before.
            try {
                mAdBean = GsonUtil.fromJson(getResultJson(), AdBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            LLog.d(TAG, "adBean-->" + mAdBean);
            return mAdBean;
        }
    }

    class AdBean {
        String img_url;
        String img_goto_url;
        String act_url;
        int show_reddot;

        @Override
        public String toString() {
            return "AdBean{" +
                    "img_url='" + img_url + '\'' +
                    ", img_goto_url='" + img_goto_url + '\'' +
                    ", act_url='" + act_url + '\'' +
                    ", show_reddot=" + show_reddot +
                    '}';
        }
    }
}
