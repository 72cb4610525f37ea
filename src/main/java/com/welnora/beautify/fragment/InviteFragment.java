/*
 * Shows an incoming invitation as a full-width dialog, built from the PushSendInviteInfo passed in
 * the arguments under "push_msg". From onCreate it loops a ringtone, and when the stream URL is
 * set it loops the inviter's video preview. While the dialog is up, a websocket listener is
 * registered under key 5008 and live status is set to 2. A matching cancel message, or expiry of
 * the countdown, shows a toast and finishes the activity. Declining sends AnsweInviterNoTask and
 * finishes; accepting first ensures media permissions, then navigates to "live". onDestroyView
 * undoes the listener, timer, sound and dialog. onDestroy broadcasts "br_refresh" and cancels OkGo
 * requests tagged with this fragment.
 */
package com.welnora.beautify.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovio.lib.RuntimeContext;
import com.mirovio.lib.task.TaskManager;
import com.mirovio.lib.util.Checker;
import com.mirovio.lib.util.DeviceUtil;
import com.mirovio.lib.util.ViewUtil;
import com.mirovio.lib.view.TopCicleAvatarView;
import com.mirovio.skeleton.controller.FragmentKeyPressedListener;
import com.mirovio.skeleton.util.GsonUtil;
import com.lzy.okgo.OkGo;
import com.welnora.beautify.R;
import com.welnora.beautify.activity.InviteActivity;
import com.welnora.beautify.adapter.TagAdapter;
import com.welnora.beautify.model.CancelInviteExtra;
import com.welnora.beautify.model.PushSendInviteInfo;
import com.welnora.beautify.model.UserInfo;
import com.welnora.beautify.permission.PermissionsActivity;
import com.welnora.beautify.permission.PermissionsChecker;
import com.welnora.beautify.request.AnsweInviterNoTask;
import com.welnora.beautify.request.LoginTask;
import com.welnora.beautify.utils.PLVideoTexture;
import com.welnora.beautify.view.CustomDialog;
import com.welnora.beautify.websocket.IwebsocketListener;
import com.welnora.beautify.websocket.WebsocketHelper;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.tagflow.library.FlowTagLayout;
import com.tagflow.library.OnTagClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import roboguice.fragment.RoboFragment;

public class InviteFragment extends RoboFragment implements FragmentKeyPressedListener {

    private PLVideoTexture plVideoTexture;

    private Button yesBtn, noBtn;
    private Dialog invationDialog;

    /**
     * At most one countdown is meant to run at a time. clearTimer cancels the previous one before
     * a new one is created, and the field is never set back to null.
     */
    private DateSuccessTimer mDateSuccessTimer;

    private View mRootView;
    private View mTagRootLayout;

    /**
     * Assigned in onViewCreated before initWebsocket registers the cancel listener, which compares
     * against its invite_id.
     */
    private PushSendInviteInfo extra;

    /**
     * Set in onAttach. Attach comes before onCreate, so startMediaPlayer can already use it.
     */
    public Activity mActivity;

    private PermissionsChecker mPermissionsChecker;
    private FlowTagLayout mTagFlowLayout;
    private TagAdapter<String> mTagAdapter;

    private String TAG = "InviteFragment";

    private static final int MSG_CANCEL_INVITE = 51;

    /**
     * Bound to the looper of the thread that constructs the fragment. The websocket listener posts
     * here so the toast and the finish run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CANCEL_INVITE:
                    Toast.makeText(RuntimeContext.getApplication(), "Ta已经离开", Toast.LENGTH_SHORT).show();
                    exitFragment();
                    break;
            }
        }
    };

    private IwebsocketListener mCancelInviteListener = new IwebsocketListener() {
        @Override
        public void onReceive(String jsonString) {
            if(!Checker.isEmpty(jsonString)) {
                CancelInviteExtra cancelInviteExtra = GsonUtil.fromJson(jsonString, CancelInviteExtra.class);
                // Only a cancel that names this user and this invitation closes the screen; other
                // payloads are ignored.
                if(cancelInviteExtra.uid == UserInfo.getMyUserInfo().getUserid()
                        && extra.invite_id == cancelInviteExtra.invite_id) {
                    Message msg = new Message();
                    msg.what = MSG_CANCEL_INVITE;
                    mHandler.sendMessage(msg);
                }
            }
        }
    };

    private MediaPlayer mediaPlayer;


     @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // The ringtone starts before any view exists and runs until onDestroyView.
         startMediaPlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customdialog_live_receive_invitation_root, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Precondition: the arguments must carry a parcelable under "push_msg", because every
        // later step reads fields from extra.
        extra = getArguments().getParcelable("push_msg");
        mPermissionsChecker = new PermissionsChecker(mActivity);

        initWebsocket();

        showInvationDialog(extra);
    }

    private void initWebsocket() {
        // Does nothing when no websocket helper exists. uninitWebsocket mirrors this by restoring
        // status 1 and removing the same key.
        if(WebsocketHelper.getInstance() != null) {
            WebsocketHelper.getInstance().setmLiveStatus(2);
            WebsocketHelper.getInstance().setListener(5008, mCancelInviteListener);
        }
    }

    private void uninitWebsocket() {
        if(WebsocketHelper.getInstance() != null) {
            WebsocketHelper.getInstance().setmLiveStatus(1);
            WebsocketHelper.getInstance().removeListener(5008);
        }
    }

    private void showInvationDialog( PushSendInviteInfo extra) {
        invationDialog = new CustomDialog(mActivity, R.style.customInviteDialog);
        View layout = LayoutInflater.from(mActivity).inflate(R.layout.customdialog_live_receive_invitation, null);
        updateInviteDialogLayout(layout, extra);
        // Dim and blur are cleared so the fragment layout behind stays fully visible.
        invationDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND
                | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        invationDialog.setContentView(layout);
        // The dialog is not cancelable by back or an outside touch. Only the two buttons, the
        // countdown or a cancel message can close it.
        invationDialog.setCancelable(false);
        invationDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = invationDialog.getWindow().getAttributes();
        lp.width = DeviceUtil.getDisplayMetrics(mActivity).widthPixels;
        invationDialog.getWindow().setAttributes(lp);

        invationDialog.show();
    }

    private void updateInviteDialogLayout(View layout, PushSendInviteInfo extra) {


        mRootView = layout.findViewById(R.id.root_ll);
        TextView nickTv = (TextView) layout.findViewById(R.id.tv_video_select_name);
        TextView ageTv = (TextView) layout.findViewById(R.id.tv_video_select_age);
        ImageView sexIv = (ImageView) layout.findViewById(R.id.tv_video_select_sex);
        TextView conTv = (TextView) layout.findViewById(R.id.tv_video_select_con);
        TextView locationTv = (TextView) layout.findViewById(R.id.tv_video_select_location);
        TopCicleAvatarView bigAvatarView = (TopCicleAvatarView) layout.findViewById(R.id.iv_live_rec_avatar);
        yesBtn = (Button) layout.findViewById(R.id.btn_live_rec_invitation_yes);
        noBtn = (Button) layout.findViewById(R.id.btn_live_rec_invitation_no);
        mTagRootLayout = layout.findViewById(R.id.rl_tag);
        View mEmptyTagLayout = layout.findViewById(R.id.tv_card_tag_empty);
        View mUnEmptyTagLayout = layout.findViewById(R.id.un_empty_card_tag);
        mTagFlowLayout = (FlowTagLayout) layout.findViewById(R.id.fl_card_tag);

        View cardRoot = layout.findViewById(R.id.rl_card_root);
        // The card is the screen width minus two 38-dip margins, with height 4/3 of that width.
        // For example, if a 38-dip margin is 114 px on a 1080 px screen, the width is 852 and the
        // height is 852*4/3 = 1136 by integer division.
        int w = DeviceUtil.getDeviceResolution().first;
        LinearLayout.LayoutParams cardRootLp = new LinearLayout.LayoutParams(cardRoot.getLayoutParams());
        cardRootLp.width = w - ViewUtil.dip2px(38) - ViewUtil.dip2px(38);
        cardRootLp.height = cardRootLp.width * 4 / 3;
        cardRootLp.setMargins(ViewUtil.dip2px(38), ViewUtil.dip2px(30), ViewUtil.dip2px(38), 0);
        cardRoot.setLayoutParams(cardRootLp);

        clearTimer();
        // INVITE_WAIT_TIME is in seconds, multiplied to milliseconds. Ticks come every second, but
        // only onFinish acts.
        mDateSuccessTimer = new DateSuccessTimer(LoginTask.INVITE_WAIT_TIME * 1000, 1000);
        mDateSuccessTimer.start();

        PLVideoTextureView inviteVideoView = (PLVideoTextureView) layout.findViewById(R.id.invite_video_view);

        nickTv.setText(extra.u_nick);

        // Age is shown only together with the constellation: when the constellation is empty, both
        // views are hidden.
        if (!Checker.isEmpty(extra.u_constellation)) {
            ageTv.setText(extra.u_age + "岁");
            conTv.setText(extra.u_constellation);
        } else {
            ageTv.setVisibility(View.GONE);
            conTv.setVisibility(View.GONE);
        }
        sexIv.setBackgroundResource(extra.u_sex == UserInfo.FEMALE ? R.drawable.ic_female : R.drawable.ic_male);
        locationTv.setText(extra.u_distance);

        //大头像
        bigAvatarView.setImage(extra.u_img);

        //挂断邀约
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is cancelled first so its onFinish cannot toast after the decline. The
                // refusal is sent with the inviter id, the preview is released, and the activity
                // closes.
                clearTimer();
                AnsweInviterNoTask sayNoTask = new AnsweInviterNoTask(extra.inviter);
                sayNoTask.doRequest(this);
                if(plVideoTexture != null) {
                    plVideoTexture.onDestroy();
                }
                exitFragment();
            }
        });
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 34 is matched in onActivityResult, which calls gotoYes only on
                // RESULT_OK.
                if (mPermissionsChecker.lacksPermissions(PermissionsActivity.MEDIA_PERMISSIONS)) {
                    Intent intent = new Intent(mActivity, PermissionsActivity.class);
                    intent.putExtra("com.welnora.beautify.permission.extra_permission", PermissionsActivity.MEDIA_PERMISSIONS);
                    startActivityForResult(intent, 34);
                } else {
                    gotoYes();
                }
            }
        });
        // Any earlier preview is destroyed before a new one can replace it.
        if(plVideoTexture != null) {
            plVideoTexture.onDestroy();
        }

        if(!TextUtils.isEmpty(extra.u_live_url)) {
            plVideoTexture = new PLVideoTexture(inviteVideoView, extra.u_live_url);
            plVideoTexture.onStart();
            plVideoTexture.setLoop(true);
        }

        // The tag panel starts hidden; clicks on the root or the tag list toggle it.
        mTagRootLayout.setVisibility(View.GONE);
        if (Checker.isEmpty(extra.u_tags)){
            mEmptyTagLayout.setVisibility(View.VISIBLE);
            mUnEmptyTagLayout.setVisibility(View.GONE);
        } else {
            mEmptyTagLayout.setVisibility(View.GONE);
            mUnEmptyTagLayout.setVisibility(View.VISIBLE);
            initFlowLayout(extra.u_tags);
        }
        mRootView.setOnClickListener(tagListener);
    }

    private void exitFragment() {
        // Finishes the whole host activity, which leads into onDestroyView's cleanup.
        mActivity.finish();
    }


    private void initFlowLayout(List<String> tags) {
        // Does nothing for a null or empty list, so no adapter or tag click listener is set up.
        if (tags != null && tags.size() > 0) {
            mTagAdapter = new TagAdapter<>(mActivity, TagAdapter.TYPE_TAG_CARD);
            mTagFlowLayout.setTagCheckedMode(0);
            mTagFlowLayout.setAdapter(mTagAdapter);
            mTagAdapter.onlyAddAll(tags);

            mTagFlowLayout.setOnTagClickListener(new OnTagClickListener() {
                @Override
                public void onItemClick(FlowTagLayout parent, View view, int position) {
                    // A tag click toggles the panel just as tagListener does.
                    if (mTagRootLayout.getVisibility() == View.VISIBLE) {
                        mTagRootLayout.setVisibility(View.GONE);
                    } else {
                        mTagRootLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            mTagFlowLayout.setOnClickListener(tagListener);
        }
    }

    View.OnClickListener tagListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
            if (mTagRootLayout.getVisibility() == View.VISIBLE) {
                mTagRootLayout.setVisibility(View.GONE);
            } else {
                mTagRootLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroyView() {
        // All teardown runs before super.onDestroyView.
        TaskManager.cancelAll();
        clearTimer();
        uninitWebsocket();
        stopMediaPlayer();
        if (null != invationDialog) {
            invationDialog.dismiss();
            // Nulling the dialog makes gotoYes's isShowing check skip it afterwards.
            invationDialog = null;
        }

        super.onDestroyView();
    }

    private void clearTimer() {
        if (mDateSuccessTimer != null) {
            mDateSuccessTimer.cancel();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result leaves the dialog open and the countdown running, so the user can try
        // again or let it expire.
        if (requestCode == 34 && resultCode == Activity.RESULT_OK) {
            gotoYes();
        }
    }

    private void gotoYes() {
        // Disabling the button blocks a second accept. Cancelling the timer stops onFinish from
        // finishing the activity after navigation.
        yesBtn.setEnabled(false);
        clearTimer();
        if (invationDialog != null && invationDialog.isShowing()) {
            invationDialog.dismiss();
        }
        if(plVideoTexture != null) {
            plVideoTexture.onDestroy();
        }

        Bundle bundle = new Bundle();
        bundle.putInt("argument_key_live_invite_id", extra.inviter);
        ((InviteActivity) mActivity).mNavigator.navigateTo("live", bundle);
    }

    /**
     * 约见不成功倒计时
     *
     */
    class DateSuccessTimer extends CountDownTimer {

        /**
         * millisInFuture sets the total wait, and countDownInterval only spaces the unused ticks.
         */
        public DateSuccessTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Expiry releases the preview and closes the screen the same way a cancel message
            // does.
            if(plVideoTexture != null) {
                plVideoTexture.onDestroy();
            }
            Toast.makeText(RuntimeContext.getApplication(), "Ta已经离开", Toast.LENGTH_SHORT).show();
            exitFragment();
        }

        @Override
        public void onTick(long countDownTime) {
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    private void startMediaPlayer() {
        // Sound defaults to on when "app_sound" was never stored. When it is off, no player is
        // created.
        boolean isOpenSound = RuntimeContext.getSharedPreferences().getBoolean("app_sound",true);//true是响铃
        if(isOpenSound){
            mediaPlayer = MediaPlayer.create(mActivity, R.raw.sound_after_send_invite);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    private void stopMediaPlayer() {
        // Reads the same preference and returns early when sound is off, since no player was
        // created in that case.
        boolean isOpenSound = RuntimeContext.getSharedPreferences().getBoolean("app_sound",true);//true是响铃
        if(!isOpenSound){
            return;
        }
        if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
        if(mediaPlayer!=null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys adjust STREAM_MUSIC, the stream the ringtone plays on. True is returned
        // only for those two keys, so any other key is passed on.
        boolean isKeyUpDown = true;
        AudioManager am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            default:
                isKeyUpDown = false;
                break;
        }
        return isKeyUpDown;
    }



    @Override
    public boolean onBackPressed() {
        // Back is always consumed with no action, so the invitation can be closed only by the
        // buttons, the countdown or a cancel message.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The broadcast is sent on every destroy, whether the invite was accepted, declined or
        // timed out.
        Intent msgIntent = new Intent("br_refresh");
        RuntimeContext.getApplication().sendBroadcast(msgIntent);
        OkGo.getInstance().cancelTag(this);
    }
}
