/*
 * Shows one VideoItemInfo as a card: the first frame as background, a looping video player over
 * it, and buttons to delete the video or make it the user's showcase video. fillData binds the
 * data and builds a fresh player. releasePlayer stops and detaches the player but keeps the
 * reference, so startPlay can reattach it, while releaseVideoView drops it entirely. The
 * constructor sizes the card from the screen resolution. Two rebound springs move the card to a
 * target position and report each step to the parent panel.
 */
package com.welnora.beautify.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.mirovio.lib.RuntimeContext;
import com.mirovio.lib.task.TaskException;
import com.mirovio.lib.task.TaskListener;
import com.mirovio.lib.util.Checker;
import com.mirovio.lib.util.DeviceUtil;
import com.mirovio.lib.util.ViewUtil;
import com.mirovio.lib.view.TopCicleAvatarView;
import com.welnora.beautify.Interface.IVideoCardManageClick;
import com.welnora.beautify.R;
import com.welnora.beautify.model.UserInfo;
import com.welnora.beautify.model.VideoItemInfo;
import com.welnora.beautify.request.VideoShowTask;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;

/**
 * Delete and showcase actions reach the outside only through mVideoManBtnClickListener. Both click
 * handlers read mDataInfo, so fillData must run before a click.
 */
public class VideoManagerCardItemView extends LinearLayout implements CardSlideItem<VideoItemInfo> {

    public static final String TAG = VideoManagerCardItemView.class.getSimpleName();
    /**
     * Sizes in dp, converted with ViewUtil.dip2px in the constructor. They are static and not
     * final, so a change affects only cards built afterwards.
     */
    public static int CARD_PADDING_LEFT = 37;
    public static int CARD_PADDING_RIGHT = 37;
    public static int CARD_MARGIN_TOP = 130;

    private TopCicleAvatarView avatarBg;
    private ImageView mShowVideoIv;
    private ImageView mDelVideoIv;
    private PLVideoTextureView mVideoView;
    public RelativeLayout mVideoRootView;
    private View mCardRootView;

    /**
     * Null or empty means the card shows only its background and builds no player.
     */
    public String mVideoPath = null;
    private boolean needStart = false;
    private VideoItemInfo mDataInfo;

    //rebound
    private Spring springX;
    private Spring springY;
    /**
     * Must be set before a spring moves, because both spring listeners call it without a null
     * check.
     */
    private VideoManagerCardSlidePanel parentView;



    public VideoManagerCardItemView(Context context) {
        this(context, null);
    }

    public VideoManagerCardItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private IVideoCardManageClick mVideoManBtnClickListener;

    public VideoManagerCardItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.video_manager_card_item, this);

        mVideoRootView = (RelativeLayout) findViewById(R.id.rl_video_root);
        mCardRootView = findViewById(R.id.rl_card_root);
        avatarBg = (TopCicleAvatarView)findViewById(R.id.card_image_view);
        mDelVideoIv = (ImageView) findViewById(R.id.iv_video_man_del);
        mShowVideoIv = (ImageView) findViewById(R.id.iv_video_man_show);

        // The card removes nothing itself; it passes the vid to the listener.
        mDelVideoIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mVideoManBtnClickListener != null){
                    mVideoManBtnClickListener.delVideo(mDataInfo.vid);
                }
            }
        });

        mShowVideoIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs only if this video is not already the showcase. The icon switches on before
                // the request; success updates UserInfo and notifies the listener, and failure
                // switches the icon back.
                if (!UserInfo.getMyUserInfo().video_url.equals(mDataInfo.video_url)) {
                    mShowVideoIv.setImageResource(R.drawable.icon_video_man_show_on);
                    VideoShowTask task = new VideoShowTask(mDataInfo.vid);
                    task.addFinishedListener(new TaskListener.TaskFinishedListener<Void>() {
                        @Override
                        public void onTaskFinished(Void aVoid) {
                            // The local profile's video and head image follow the server change
                            // only after the task succeeds.
                            UserInfo.getMyUserInfo().video_url = mDataInfo.video_url;
                            UserInfo.getMyUserInfo().head_url = mDataInfo.first_frame;
                            UserInfo.getMyUserInfo().updateMyRong();
                            CustomToast.showToast(RuntimeContext.getApplication(), "设置对外展示成功", "大家可以通过该视频找到你");
                            if (mVideoManBtnClickListener != null){
                                mVideoManBtnClickListener.showVieo(mDataInfo.vid);
                            }
                        }
                    }).addFailedListener(new TaskListener.TaskFailedListener() {
                        @Override
                        public void onTaskFailed(Object sender, TaskException e) {
                            // Restores the off icon set before the request.
                            if (mShowVideoIv != null)
                            {
                                mShowVideoIv.setImageResource(R.drawable.icon_video_man_show_off);
                            }
                        }
                    }).doRequest(this);
                }
            }
        });

        //add spring
        initSpring();

        // Screen size in pixels; the width sets the card width and the height sets the top margin.
        int w = DeviceUtil.getDeviceResolution().first;
        int h = DeviceUtil.getDeviceResolution().second;

        RelativeLayout.LayoutParams videoLp = new RelativeLayout.LayoutParams(mVideoRootView.getLayoutParams());
        // Example: on a 1080 px screen where each padding converts to 111 px, the width is 858 and
        // the height 858 * 4 / 3 = 1144. The background avatar gets the same size.
        videoLp.width = w - ViewUtil.dip2px(CARD_PADDING_LEFT) - ViewUtil.dip2px(CARD_PADDING_RIGHT);
        videoLp.height = videoLp.width * 4 / 3;
        mVideoRootView.setLayoutParams(videoLp);
        avatarBg.setLayoutParams(videoLp);

        // Screen height left over after the video and CARD_MARGIN_TOP. Half of it becomes the top
        // margin below.
        int verRootPadding = h - videoLp.height - ViewUtil.dip2px(CARD_MARGIN_TOP);

        LinearLayout.LayoutParams cardRootLp = new LinearLayout.LayoutParams(mCardRootView.getLayoutParams());
        cardRootLp.width = w - ViewUtil.dip2px(CARD_PADDING_LEFT) - ViewUtil.dip2px(CARD_PADDING_RIGHT);
        // Same width as the video, and taller by 100 dp.
        cardRootLp.height = videoLp.width * 4 / 3 + ViewUtil.dip2px(100);

        // Equal side margins center the card. With the numbers above, (1080 - 858) / 2 gives 111
        // px on each side.
        cardRootLp.setMargins((w - cardRootLp.width)/2, verRootPadding/2, (w - cardRootLp.width)/2, 0);
        mCardRootView.setLayoutParams(cardRootLp);
    }

    /**
     * Binds the data, sets the background from first_frame or a default image, and makes the card
     * visible. With a video URL it builds a new player and starts it. Without one it releases the
     * player and hides the video area.
     */
    public void fillData(VideoItemInfo itemData){
        mDataInfo = itemData;

        if(!Checker.isEmpty(itemData.first_frame)) {
            avatarBg.setImage(itemData.first_frame);
        } else {
            avatarBg.setImageResource(R.drawable.avatar_default);
        }

        mVideoPath = itemData.video_url;
        setVisibility(VISIBLE);
        if(!Checker.isEmpty(mVideoPath)) {
            mVideoRootView.setVisibility(View.VISIBLE);

            // createVideoTextureView drops any previous player first, so refilling a card does not
            // stack video views. Index 0 places the video under the other children of
            // mVideoRootView.
            mVideoView = createVideoTextureView();
            mVideoRootView.addView(mVideoView, 0);
            mVideoView.setVideoPath(mVideoPath);
            needStart = false;
            mVideoView.start();
        } else {
            releasePlayer();
            mVideoRootView.setVisibility(View.GONE);
        }

        // This only turns the showcase icon on. A card refilled with a non-showcase video keeps
        // whatever icon it had until changeShowStatusOff is called.
        if(mDataInfo != null && UserInfo.getMyUserInfo().video_url.equals(mDataInfo.video_url)) {
            mShowVideoIv.setImageResource(R.drawable.icon_video_man_show_on);
        }
    }

    /**
     * Releases the previous player and view first, then builds a full-size texture view. Its
     * options depend on mVideoPath, so mVideoPath must be set before this call.
     */
    private PLVideoTextureView createVideoTextureView() {
        releasePlayer();
        releaseVideoView();

        PLVideoTextureView plVideoTextureView = new PLVideoTextureView(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        plVideoTextureView.setLayoutParams(lp);
        AVOptions options = new AVOptions();

        // the unit of timeout is ms
        if (isLiveStreaming(mVideoPath)) {
            // Timeouts apply only to URLs that isLiveStreaming accepts.
            options.setInteger("timeout", 10 * 1000);
            options.setInteger("get-av-frame-timeout", 10 * 1000);
            // Some optimization with buffering mechanism when be set to 1
            options.setInteger("live-streaming", 1);
        }

        // 1 -> hw codec enable, 0 -> disable [recommended]
        options.setInteger("mediacodec", 0);

        // whether start play automatically after prepared
        options.setInteger("start-on-prepared", 0);

        plVideoTextureView.setAVOptions(options);
        plVideoTextureView.setDisplayAspectRatio(2);
        plVideoTextureView.setOnErrorListener(mOnErrorListener);
        // Loops the clip, so a selected card keeps playing until it is paused or released.
        plVideoTextureView.setLooping(true);

        return plVideoTextureView;
    }

    /**
     * -541478725 视频为空
     * -875574520 视频下线
     * -111 连接被拒绝
     * -110 连接超时
     * -11 直播断开
     * -5  服务器IO异常
     * -2 播放参数非法
     */
    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer mp, int errorCode) {
            switch (errorCode) {
                case -2:
                    Log.d(TAG, "Invalid URL !");
                    break;
                case -875574520:
                    Log.d(TAG, "404 resource not found !");
                    break;
                case -111:
                    Log.d(TAG, "Connection refused !");
                    break;
                case -110:
                    Log.d(TAG, "Connection timeout !");
                    break;
                case -541478725:
                    Log.d(TAG, "Empty playlist !");
                    break;
                case -11:
                    Log.d(TAG, "Stream disconnected !");
                    break;
                case -5:
                    Log.d(TAG, "Network IO Error !");
                    break;
                default:
                    Log.d(TAG, "unknown error !");
                    break;
            }
            return true;
        }
    };

    /**
     * Keeps the view attached and its path set, so a later start can resume it.
     */
    public void pausePlayer() {
        if (mVideoView != null)
        {
            mVideoView.pause();
        }
    }

    /**
     * Stops, hides and forgets the view. After this startPlay does nothing until fillData builds a
     * new one. Detaching it from mVideoRootView is left to releasePlayer, which
     * createVideoTextureView runs first.
     */
    public void releaseVideoView() {
        if (mVideoView != null)
        {
            mVideoView.stopPlayback();
            mVideoView.setVisibility(View.GONE);
            mVideoView.setVideoPath("");
            mVideoView = null;
        }
    }

    /**
     * Called by the pager for every card except the current one.
     */
    public void changeShowStatusOff() {
        mShowVideoIv.setImageResource(R.drawable.icon_video_man_show_off);
    }

    /**
     * Keeps mVideoView set, so startPlay can put it back and start it afterwards.
     */
    public void releasePlayer() {
        // Stopping the view closes its stream, so startPlay has to set the path again after
        // reattaching it.
        if (mVideoView != null)
        {
            mVideoView.stopPlayback();
            mVideoView.setVisibility(View.GONE);
        }
        mVideoRootView.removeView(mVideoView);
    }

    public void startPlay()
    {
        // Needs a non-empty path and a view built by fillData.
        if (!Checker.isEmpty(mVideoPath) && mVideoView != null) {
            // releasePlayer took the view out and stopped it: it goes back under the other
            // children and opens its path again, as fillData does.
            if (mVideoView.getParent() == null) {
                mVideoRootView.addView(mVideoView, 0);
                mVideoView.setVideoPath(mVideoPath);
            }
            mVideoView.start();
            // The view is shown again, since releasePlayer hid it.
            needStart = true;
            mVideoView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isLiveStreaming(String url){
        // Only rtmp URLs and plain-http URLs ending in .m3u8 or .flv count as live. Other URLs get
        // the default timeouts.
        return url.startsWith("rtmp://") ||
                (url.startsWith("http://") && url.endsWith(".m3u8")) ||
                (url.startsWith("http://") && url.endsWith(".flv"));
    }

    public ImageView getBgView(){
        return avatarBg;
    }

    public void setParentView(VideoManagerCardSlidePanel parentView){
        this.parentView = parentView;
    }

    public void setScreenX(int screenX){
        // Moves the view by the difference so its left edge lands at screenX. Example: left 40 and
        // screenX 100 give an offset of 60.
        offsetLeftAndRight(screenX - getLeft());
    }

    public void setScreenY(int screenY){
        offsetTopAndBottom(screenY - getTop());
    }

    /**
     * 手指开始滑动的时候，让回弹动画的运动速度为0
     */
    public void onStartDragging(){
        springX.setAtRest();//会让当前速度变成0
        springY.setAtRest();//会让当前速度变成0
    }

    /**
     * Both springs share one config with bounciness 15 and speed 20. Each spring drives one axis
     * and moves the view on every update.
     */
    private void initSpring(){
        //创建一个弹簧系统，同时初始化它
        SpringConfig springConfig = SpringConfig.fromBouncinessAndSpeed(15,20);
        SpringSystem springSystem = SpringSystem.create();
        springX = springSystem.createSpring().setSpringConfig(springConfig);
        springY = springSystem.createSpring().setSpringConfig(springConfig);

        //给弹簧添加监听者，在监听者里面刷新移动View
        springX.addListener(new SimpleSpringListener(){
            @Override
            public void onSpringUpdate(Spring spring) {
                //top-left x坐标
                int xPos = (int) spring.getCurrentValue();
                setScreenX(xPos);

                // Reports every step so the parent panel can react to the card's position while it
                // moves.
                parentView.onViewPosChanged(VideoManagerCardItemView.this);
            }
        });

        springY.addListener(new SimpleSpringListener(){
            @Override
            public void onSpringUpdate(Spring spring) {
                //left-top y坐标
                int yPos = (int) spring.getCurrentValue();
                setScreenY(yPos);

                parentView.onViewPosChanged(VideoManagerCardItemView.this);
            }
        });
    }

    /**
     * 松手时，让View移动特定的地方
     * @param xPos
     * @param yPos
     */
    public void animTo(int xPos, int yPos){
        // Seeds both springs with the current position so the animation starts where the finger
        // let go. The end values then pull the view to the target.
        setCurrentSpringPos(getLeft(), getTop());
        springX.setEndValue(xPos);
        springY.setEndValue(yPos);
    }

    /**
     * 设置View当前的位置
     * @param xPos
     * @param yPos
     */
    private void setCurrentSpringPos(int xPos, int yPos){
        springX.setCurrentValue(xPos);
        springY.setCurrentValue(yPos);
    }

    public void setVideoManBtnClickListener(IVideoCardManageClick mVideoManBtnClickListener) {
        this.mVideoManBtnClickListener = mVideoManBtnClickListener;
    }
}
