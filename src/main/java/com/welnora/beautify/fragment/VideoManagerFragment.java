/*
 * Shows the signed-in user's recorded videos as a looping card pager, lets the user delete a card
 * or share the current one to WeChat, and returns to the previous screen from the title bar.
 * onViewCreated starts the list request and nudges the counter label on short screens. The list
 * callback fills the pager, wires per-card delete handling and page-change counter updates, then
 * starts on the user's current video. Sharing first fetches share metadata for the current card,
 * stores the API handle, share manager and two share payloads in fields, and only then builds the
 * bottom sheet whose buttons read those fields.
 */
package com.welnora.beautify.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovio.lib.task.TaskException;
import com.mirovio.lib.task.TaskListener;
import com.mirovio.lib.util.BitmapUtil;
import com.mirovio.lib.util.CollectionUtil;
import com.mirovio.lib.util.DeviceUtil;
import com.mirovio.lib.util.ViewUtil;
import com.mirovio.skeleton.controller.FragmentKeyPressedListener;
import com.lzy.okgo.OkGo;
import com.welnora.beautify.Event.NoDoubleClickListener;
import com.welnora.beautify.Interface.IVideoCardManageClick;
import com.welnora.beautify.Interface.OnCreateItemViewListener;
import com.welnora.beautify.Interface.OnItemPageSelectListener;
import com.welnora.beautify.R;
import com.welnora.beautify.activity.RecordVideoActivity;
import com.welnora.beautify.model.ShareVideoInfo;
import com.welnora.beautify.model.UserInfo;
import com.welnora.beautify.model.VideoItemInfo;
import com.welnora.beautify.model.VideoListInfo;
import com.welnora.beautify.request.ActionReportTask;
import com.welnora.beautify.request.GetVideoListTask;
import com.welnora.beautify.request.GetVideoShareTask;
import com.welnora.beautify.request.VideoDeleteTask;
import com.welnora.beautify.utils.ScreenUtil;
import com.welnora.beautify.utils.ShareHelperUtil;
import com.welnora.beautify.utils.WechatShareManager;
import com.welnora.beautify.view.CardItemView;
import com.welnora.beautify.view.CustomToast;
import com.welnora.beautify.view.TwoButtonDialog;
import com.welnora.beautify.view.VideoManLoopViewPager;
import com.welnora.beautify.view.VideoManagerCardItemView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * Lists the user's videos and lets them delete or share them
 */

public class VideoManagerFragment extends RoboFragment implements View.OnClickListener, FragmentKeyPressedListener {

    public final String TAG = VideoManagerFragment.class.getSimpleName();

    /**
     * Host activity captured in onAttach; every callback and dialog here uses it, so it is null
     * until the fragment is attached.
     */
    private Activity mActivity;

    @InjectView(R.id.btn_video_man_retry)
    private Button mRetryBtn;

    @InjectView(R.id.ll_empty)
    private View mEmptyView;

    @InjectView(R.id.video_viewpage)
    private VideoManLoopViewPager<List<VideoItemInfo>> viewPager;

    @InjectView(R.id.iv_loading)
    private TextView mLoadingTv;

    @InjectView(R.id.tv_video_count)
    private TextView mVideoCountTv;

    @InjectView(R.id.share)
    private View mShareVideoView;

    /**
     * Number of videos currently listed, set from the list response and decremented on each
     * successful delete; it drives the "n / total" counter text.
     */
    private int mCount;

    private IWXAPI mIWXAPI;
    private WechatShareManager mShareManager;
    private WechatShareManager.ShareContentVideo mShareContentVideoByTalk;
    private WechatShareManager.ShareContentVideo mShareContentVideoByFriends;
    /**
     * Bottom-sheet share dialog, created once and reused across shares; onDestroy dismisses it if
     * it is still showing.
     */
    private Dialog mShareDialog;

    public VideoManagerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frament_video_manager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.top_title_bar).setOnClickListener(this);

        // Starts the network load here; the listeners below are attached afterwards, so they rely
        // on the request completing asynchronously.
        prepareDataList();
        mRetryBtn.setOnClickListener(this);
        // The no-double-click listener keeps a rapid second tap from firing a second share
        // request.
        mShareVideoView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void singleClick(View v) {
                //  分享
                requestVideoShare();
            }
        });

        Point point = ScreenUtil.getScreenRealSize(mActivity);
        int width = point.x;
        int height = point.y;

        // Card width is the screen width minus the card's left and right padding, and the card is
        // drawn at a 3:4 aspect, so height is width × 4 / 3.
        int midWidth = width - ViewUtil.dip2px(CardItemView.CARD_PADDING_LEFT) - ViewUtil.dip2px(CardItemView.CARD_PADDING_RIGHT);
        int midHeight = midWidth * 4 / 3;

        // Half of the vertical space left after the card and its top margin, plus 4 px. For
        // example, a 900 px wide card is 1200 px tall; on a 1920 px screen with a 100 px top
        // margin this gives (1920 − 1200 − 100) / 2 + 4 = 314.
        int marginTop = height - midHeight - ViewUtil.dip2px(CardItemView.CARD_MARGIN_TOP);
        marginTop = marginTop / 2 + 4;

        // Only on short screens, where that gap is under 55 dp, the counter label is pulled up to
        // 25 dp above the card's top; otherwise the layout's own margin stays.
        if (marginTop < ViewUtil.dip2px(55)) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoCountTv.getLayoutParams();
            layoutParams.setMargins(0, marginTop - ViewUtil.dip2px(25), 0, 0);
            mVideoCountTv.setLayoutParams(layoutParams);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_title_bar:
                onBackPressed();
                break;
            case R.id.btn_video_man_retry:
                prepareDataList();
                break;
        }
    }

    /**
     * Used both on first display and by the retry button; success hides the empty and loading
     * views, and failure hides the share button and shows the empty view with retry.
     */
    private void prepareDataList() {
        GetVideoListTask getVideoListTask = new GetVideoListTask();
        getVideoListTask.addFinishedListener(new TaskListener.TaskFinishedListener<VideoListInfo>() {
            @Override
            public void onTaskFinished(VideoListInfo result) {
                mEmptyView.setVisibility(View.GONE);
                mLoadingTv.setVisibility(View.GONE);
                mShareVideoView.setVisibility(View.VISIBLE);
                // The pager gets the list reversed, while mCount and the start-index search below
                // read the response list as received.
                List<VideoItemInfo> dataList = CollectionUtil.reverse(result.list);
                viewPager.setImgData(dataList);
                mCount = result.list.size();
                // With a single video the counter is set to "1 / 1" right away.
                if (1 == result.list.size()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mVideoCountTv.setText(String.format("%d / %d", 1, mCount));
                        }
                    });
                }
                viewPager.setOnCreateItemViewListener(new OnCreateItemViewListener() {
                    @Override
                    public View getItemView(int position) {
                        VideoManagerCardItemView videoManagerCardItemView = new VideoManagerCardItemView(mActivity);
                        videoManagerCardItemView.setVideoManBtnClickListener(new IVideoCardManageClick() {
                            @Override
                            public void delVideo(final String vid) {
                                // Deletion is refused while the pager holds exactly one video, so
                                // the user always keeps at least one.
                                if (viewPager.getDataList() != null && viewPager.getDataList().size() == 1) {
                                    CustomToast.showToast(mActivity, "删除失败", "至少要保留一个视频");
                                } else {
                                    TwoButtonDialog.showDialog(mActivity, "请问要删除该视频吗?", "取消", "确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            VideoDeleteTask videoDeleteTask = new VideoDeleteTask(vid);
                                            videoDeleteTask.addFinishedListener(new TaskListener.TaskFinishedListener<Void>() {
                                                @Override
                                                public void onTaskFinished(Void result) {
                                                    CustomToast.showToast(mActivity, "已删除视频", null);
                                                    // After the server confirms, both the cached user
                                                    // profile's video count and the local counter drop
                                                    // by one before the card is removed from the pager.
                                                    UserInfo.getMyUserInfo().video_num--;
                                                    mCount--;
                                                    // Once one video is left the counter is rewritten as
                                                    // "1 / 1".
                                                    if (1 == mCount) {
                                                        mActivity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mVideoCountTv.setText(String.format("%d / %d", 1, mCount));
                                                            }
                                                        });
                                                    }
                                                    viewPager.delAndRefresh(vid);
                                                }
                                            }).doRequest(this);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void showVieo(String vid) {
                                viewPager.notifyDataSetChanged();
                            }
                        });
                        return videoManagerCardItemView;
                    }
                });
                // The counter shows mCount − position. For example, with 5 videos, position 0
                // reads "5 / 5" and position 4 reads "1 / 5".
                viewPager.setOnPageChangeListener(new OnItemPageSelectListener() {
                    @Override
                    public void pageSelect(final int position) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mVideoCountTv.setText(String.format("%d / %d", mCount - position, mCount));
                            }
                        });
                    }
                });
                // Finds the first entry whose video_url matches the user's current profile video,
                // so the pager opens on that card; if none matches it opens at 0.
                int curShow = 0;
                for (int i = 0; i < result.list.size(); i++) {
                    if (result.list.get(i).video_url.equals(UserInfo.getMyUserInfo().video_url)) {
                        curShow = i;
                        break;
                    }
                }

                mVideoCountTv.setVisibility(View.VISIBLE);
                viewPager.start(curShow);
            }
        }).addFailedListener(new TaskListener.TaskFailedListener() {
            @Override
            public void onTaskFailed(Object task, TaskException ex) {
                mShareVideoView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }).doRequest(this);
    }

    /**
     * A missing vid is sent as an empty string. The success callback must finish filling the share
     * fields before gotoShare, because the dialog buttons read them.
     */
    private void requestVideoShare() {
        VideoItemInfo videoItemInfo = viewPager.getCurIteminfo();
        GetVideoShareTask getVideoShareTask = new GetVideoShareTask(videoItemInfo.vid == null ? "" : videoItemInfo.vid);
        getVideoShareTask.addFinishedListener(new TaskListener.TaskFinishedListener<ShareVideoInfo>() {
            @Override
            public void onTaskFinished(ShareVideoInfo videoShareInfo) {
                mIWXAPI = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID");
                mShareManager = WechatShareManager.getInstance(mActivity);
                // The chat share uses title then description; the timeline share below passes the
                // same two strings in swapped order. Both take a bitmap snapshot of the current
                // card's background view.
                mShareContentVideoByTalk =
                        mShareManager.getShareContentVideo(videoShareInfo.title, videoShareInfo.description, videoShareInfo.share_url,
                                BitmapUtil.convertViewToBitmap(viewPager.getCurItemView().getBgView()));
                mShareContentVideoByFriends =
                        mShareManager.getShareContentVideo(videoShareInfo.description, videoShareInfo.title, videoShareInfo.share_url,
                                BitmapUtil.convertViewToBitmap(viewPager.getCurItemView().getBgView()));
                gotoShare(videoShareInfo);
            }
        }).addFailedListener(new TaskListener.TaskFailedListener() {
            @Override
            public void onTaskFailed(Object task, TaskException ex) {
                Toast.makeText(getActivity(), "未获取数据", Toast.LENGTH_SHORT).show();
            }
        }).doRequest(this);

    }

    /**
     * The dialog object is reused, but a fresh layout is inflated and set as its content on every
     * call, so button listeners always capture the latest share payloads.
     */
    private void gotoShare(ShareVideoInfo videoShareInfo) {

        if (mShareDialog == null) {
            mShareDialog = new Dialog(mActivity, R.style.ActionSheetDialogStyle);
        }

        View shareLayout = LayoutInflater.from(mActivity).inflate(R.layout.share_layout, null);

        View weixinFriend = shareLayout.findViewById(R.id.wx_btn);
        View weixinCircle = shareLayout.findViewById(R.id.circle_btn);
        View cancelDialog = shareLayout.findViewById(R.id.btn_cancel);

        weixinFriend.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void singleClick(View v) {
                // If WeChat is not installed, only a toast is shown and the dialog stays open;
                // otherwise the dialog closes, the share is sent, and a "v_share" action is
                // reported.
                if (!mIWXAPI.isWXAppInstalled()) {
                    Toast.makeText(getActivity(), R.string.we_chat_uninstall, Toast.LENGTH_SHORT).show();
                } else {
                    if (null != mShareDialog && mShareDialog.isShowing()) {
                        mShareDialog.dismiss();
                    }
                    mShareManager.shareByWebchat(mShareContentVideoByTalk, ShareHelperUtil.WX_FRIEND);
                    ActionReportTask.ActionReport("v_share", null);
                }
            }
        });
        weixinCircle.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void singleClick(View v) {
                if (!mIWXAPI.isWXAppInstalled()) {
                    Toast.makeText(getActivity(), R.string.we_chat_uninstall, Toast.LENGTH_SHORT).show();
                } else {
                    if (null != mShareDialog && mShareDialog.isShowing()) {
                        mShareDialog.dismiss();
                    }
                    mShareManager.shareByWebchat(mShareContentVideoByFriends, ShareHelperUtil.WX_CIRCLE);
                    ActionReportTask.ActionReport("v_share", null);
                }
            }
        });
        cancelDialog.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void singleClick(View v) {
                if (null != mShareDialog && mShareDialog.isShowing()) {
                    mShareDialog.dismiss();
                }
            }
        });

        mShareDialog.setContentView(shareLayout);
        final Window dialogWindow = mShareDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The sheet spans the full device width, is 180 dp high, and is pinned to the bottom of
        // the screen.
        lp.width = DeviceUtil.getDeviceResolution().first;
        lp.height = ViewUtil.dip2px(180);
        dialogWindow.setAttributes(lp);
        mShareDialog.show();

    }

    /**
     * Casts the host to RecordVideoActivity, so this fragment must be hosted by that activity. It
     * returns true, meaning the back press is always handled here.
     */
    @Override
    public boolean onBackPressed() {
        ((RecordVideoActivity) mActivity).mNavigator.goBack();
        return true;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves every key event to the host.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels in-flight requests tagged with this fragment so their callbacks do not touch
        // views after the fragment is destroyed.
        OkGo.getInstance().cancelTag(this);
        if (null != mShareDialog && mShareDialog.isShowing()) {
            mShareDialog.dismiss();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name here must match the one passed to onPageEnd in onPause, so the analytics
        // start and end calls pair up.
        MobclickAgent.onPageStart("VideoManagerFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("VideoManagerFragment");
    }
}
