/*
 * Builds one swipeable profile card. The constructor inflates the card layout and sizes it from
 * the screen. fillData binds a SelectPersonInfo to the text, avatar, tag and button views and
 * prepares a looping video that stays paused on its first render until startPlay asks for
 * playback. Two rebound springs move the card and report each step to the owning CardSlidePanel.
 * The order of calls matters: setParentView before any spring moves, setClickCallBack before
 * fillData, and setFirstCard after fillData.
 */
package com.welnora.beautify.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.mirovio.lib.util.Checker;
import com.mirovio.lib.util.DeviceUtil;
import com.mirovio.lib.util.LLog;
import com.mirovio.lib.util.ViewUtil;
import com.mirovio.lib.view.TopCicleAvatarView;
import com.welnora.beautify.Interface.ICardDataClick;
import com.welnora.beautify.R;
import com.welnora.beautify.adapter.TagAdapter;
import com.welnora.beautify.fragment.VideoSelectFragment;
import com.welnora.beautify.model.SelectPersonInfo;
import com.welnora.beautify.model.StatusNotifyInfo;
import com.welnora.beautify.model.UserInfo;
import com.welnora.beautify.request.ProsecuteTask;
import com.welnora.beautify.utils.ImpeachManager;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.tagflow.library.FlowTagLayout;
import com.tagflow.library.OnTagClickListener;

import java.util.List;

public class CardItemView extends LinearLayout implements CardSlideItem<SelectPersonInfo> {

    public static final String TAG = CardItemView.class.getSimpleName();
    /**
     * Card side padding and top margin are in dp; the constructor converts them with
     * ViewUtil.dip2px before subtracting them from the pixel screen size.
     */
    public static int CARD_PADDING_LEFT = 37;
    public static int CARD_PADDING_RIGHT = 37;
    public static int CARD_MARGIN_TOP = 130;

    private ICardDataClick clickCallBack;

    public TextView mBtnImpeach;
    private TextView userNameTv;
    private ImageView mSexIv;
    private TextView mAgeTv;
    private TextView mLocationTv;
    /**
     * Holds the URL last bound by fillData. startPlay reads it, and createVideoTextureView reads
     * it to decide the live-stream options.
     */
    public String mVideoPath = null;

    public RelativeLayout mVideoRootView;

    private View mCardRootView;

    private Button mDateBtn;
    private boolean isFirstCard;
    /**
     * Starts false in fillData so the first render event pauses the new player. startPlay sets it
     * true so playback keeps going.
     */
    private boolean needStart = false;
    private TextView mHadDataTv;
    private TopCicleAvatarView avatarBg;

    private FlowTagLayout mTagFlowLayout;


    private View mTagRootLayout;
    private View mEmptyTagLayout;
    private View mUnEmptyTagLayout;
    private TagAdapter<String> mTagAdapter;

    private Button mOtherStatusBtn;
    private TextView mXingzuoTv;
    private TextView mStatusTv;
    private CardSlidePanel parentView;
    private Spring springX;
    private Spring springY;
    private View mLayoutLimitTip;
    /**
     * Pixel width of the card, saved so changeDataBtnStatus can recompute the name's maximum width
     * after construction.
     */
    private int mCardWidth;

    /**
     * Toggles the tag overlay only while isFirstCard is true. fillData clears that flag, so only a
     * card later marked by setFirstCard reacts to taps on the video or the overlay.
     */
    View.OnClickListener tagListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isFirstCard) {
                if (mTagRootLayout.getVisibility() == View.VISIBLE) {
                    mTagRootLayout.setVisibility(GONE);
                } else {
                    mTagRootLayout.setVisibility(VISIBLE);
                }
            }
        }
    };

    public TextView mTextPlayCompleteNote;
    private PLVideoTextureView mVideoView;

    /**
     * Maps the player's error codes to log lines. It returns true for every code, so each error
     * counts as handled once it is logged.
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

    public CardItemView(Context context) {
        this(context, null);
    }

    public CardItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sizes the card from the screen resolution. For example, on a 1080x1920 screen at density 3,
     * dip2px(37) is 111, so the video is 1080-222=858 wide and 858*4/3=1144 tall. The name width
     * is capped at 858*30/100=257. verRootPadding is 1920-1144-390=386, so the top margin is 193,
     * and the card is 1144+300=1444 tall.
     */
    public CardItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        /* inflate views */
        inflate(context, R.layout.card_item, this);
        mBtnImpeach = (TextView) findViewById(R.id.inform_right);
        userNameTv = (TextView) findViewById(R.id.tv_video_select_name);
        mSexIv = (ImageView) findViewById(R.id.tv_video_select_sex);
        mAgeTv = (TextView) findViewById(R.id.tv_video_select_age);
        mLocationTv = (TextView) findViewById(R.id.tv_video_select_location);
        mVideoRootView = (RelativeLayout) findViewById(R.id.rl_video_root);
        mCardRootView = findViewById(R.id.rl_card_root);
        mDateBtn = (Button) findViewById(R.id.btn_date);
        mHadDataTv = (TextView) findViewById(R.id.tv_card_had_data);
        avatarBg = (TopCicleAvatarView) findViewById(R.id.card_image_view);
        mTagFlowLayout = (FlowTagLayout) findViewById(R.id.fl_card_tag);
        mTagRootLayout = findViewById(R.id.rl_tag);
        mEmptyTagLayout = findViewById(R.id.tv_card_tag_empty);
        mUnEmptyTagLayout = findViewById(R.id.un_empty_card_tag);
        mOtherStatusBtn = (Button) findViewById(R.id.btn_other_satus);
        mXingzuoTv = (TextView) findViewById(R.id.tv_video_select_con);
        mStatusTv = (TextView) findViewById(R.id.tv_video_select_status);
        mLayoutLimitTip = findViewById(R.id.text_limit_open);



        initSpring();
        int w = DeviceUtil.getDeviceResolution().first;
        int h = DeviceUtil.getDeviceResolution().second;
        RelativeLayout.LayoutParams videoLp = new RelativeLayout.LayoutParams(mVideoRootView.getLayoutParams());
        videoLp.width = w - ViewUtil.dip2px(CARD_PADDING_LEFT) - ViewUtil.dip2px(CARD_PADDING_RIGHT);
        videoLp.height = videoLp.width * 4 / 3;
        mVideoRootView.setLayoutParams(videoLp);
        // The same videoLp object is set on the video root, the avatar and the tag overlay. All
        // three share one LayoutParams instance, so a later change to it affects every one of
        // them.
        avatarBg.setLayoutParams(videoLp);
        mTagRootLayout.setLayoutParams(videoLp);
        mCardWidth = videoLp.width;

        userNameTv.setMaxWidth(videoLp.width * 30 / 100);
        int verRootPadding = h - videoLp.height - ViewUtil.dip2px(CARD_MARGIN_TOP);
        // mCardRootView sits directly in this LinearLayout, so it needs LinearLayout params rather
        // than the RelativeLayout params used for the inner views.
        LinearLayout.LayoutParams cardRootLp = new LinearLayout.LayoutParams(mCardRootView.getLayoutParams());
        cardRootLp.width = w - ViewUtil.dip2px(CARD_PADDING_LEFT) - ViewUtil.dip2px(CARD_PADDING_RIGHT);
        cardRootLp.height = videoLp.width * 4 / 3 + ViewUtil.dip2px(100);
        cardRootLp.setMargins(1, verRootPadding / 2, 0, 0);
        mCardRootView.setLayoutParams(cardRootLp);
    }


    /**
     * Each call resets the flags, enabled states, texts and visibilities it touches, so a view
     * that showed an earlier person starts clean. The listeners capture itemData, so every click
     * reports the person bound by the most recent call.
     */
    public void fillData(final SelectPersonInfo itemData) {
        isFirstCard = false;

        mBtnImpeach.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any exception while building the report dialog is logged and swallowed, so a
                // failed dialog leaves the card as it was.
                try {

                    final OneButtonDialog impeachDialog = ImpeachManager.createImpeachDialog(getContext());
                    impeachDialog.setListView(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            impeachDialog.dismiss();

                            gotoProsecute(itemData, position);
                        }
                    });

                } catch (Exception e) {
                    LLog.e(TAG, e.toString());
                }
            }
        });

        if (!Checker.isEmpty(itemData.u_img)) {
            avatarBg.setImage(itemData.u_img);
        } else {
            avatarBg.setImageResource(R.drawable.avatar_default);
        }

        mSexIv.setBackgroundResource(itemData.u_sex == UserInfo.FEMALE ? R.drawable.ic_female : R.drawable.ic_male);


        mLocationTv.setText(itemData.u_distance);
        mVideoPath = itemData.u_live_url;
        // Both views are made visible again before the check, because an earlier card may have
        // hidden them. Age is shown only when a constellation is present; otherwise both are
        // hidden together.
        mAgeTv.setVisibility(VISIBLE);
        mXingzuoTv.setVisibility(VISIBLE);

        if (!Checker.isEmpty(itemData.u_constellation)) {
            mAgeTv.setText(itemData.u_age + "岁");
            mXingzuoTv.setText(itemData.u_constellation);
        } else {
            mXingzuoTv.setVisibility(GONE);
            mAgeTv.setVisibility(GONE);
        }

        mHadDataTv.setText(itemData.inviter_count + "人想约Ta");
        userNameTv.setText(itemData.u_nick);
        // Both buttons are re-enabled before changeDataBtnStatus runs, because limitOpenStatus
        // inside it may disable mOtherStatusBtn again.
        mDateBtn.setEnabled(true);
        mOtherStatusBtn.setEnabled(true);
        changeDataBtnStatus(itemData.status);
        // Listeners are attached only when a callback is already set. Calling setClickCallBack
        // after fillData leaves these buttons without this card's handlers.
        if (clickCallBack != null) {
            mDateBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCallBack.dataClick(itemData);
                }
            });

            mOtherStatusBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCallBack.messageClick(itemData);
                }
            });
        }
        setVisibility(VISIBLE);
        if (!Checker.isEmpty(mVideoPath)) {
            mVideoRootView.setVisibility(VISIBLE);
            // createVideoTextureView stops and drops any earlier view first. The new view goes in
            // at index 0 so it lies beneath the other children of mVideoRootView.
            mVideoView = createVideoTextureView();
            mVideoRootView.addView(mVideoView, 0);
            mVideoView.setVideoPath(mVideoPath);
            // start() runs with needStart false. The info listener therefore pauses at the first
            // render, and the card waits for startPlay.
            needStart = false;
            mVideoView.start();
        } else {
            releasePlayer();
            mVideoRootView.setVisibility(GONE);
        }

        // Clears a "reported" state left by gotoProsecute for an earlier person.
        mBtnImpeach.setEnabled(true);
        mBtnImpeach.setText(R.string.impeach);
        mTagRootLayout.setVisibility(View.GONE);
        if (Checker.isEmpty(itemData.u_tags)) {
            mEmptyTagLayout.setVisibility(VISIBLE);
            mUnEmptyTagLayout.setVisibility(GONE);
        } else {
            mEmptyTagLayout.setVisibility(GONE);
            mUnEmptyTagLayout.setVisibility(VISIBLE);
            initFlowLayout(itemData.u_tags);
        }


        mVideoRootView.setOnClickListener(tagListener);
        mTagRootLayout.setOnClickListener(tagListener);
    }


    /**
     * Shows the feedback dialog and marks the button as reported, disabled until the next
     * fillData. It then turns the chosen list position into its text and sends the report with the
     * person's view_id and stream URL. The position itself is also passed as the reason code.
     */
    private void gotoProsecute(SelectPersonInfo itemData, int reason) {

        ImpeachManager.createFeedbackDialog(getContext());

        mBtnImpeach.setEnabled(false);
        mBtnImpeach.setText(R.string.impeached);

        String prosecuteContent = ImpeachManager.getListViewItemByPst(getContext(), reason);
        ProsecuteTask.UploadWithoutFile prosecuteTask = new ProsecuteTask.UploadWithoutFile(itemData.view_id, prosecuteContent, itemData.u_live_url, reason, 1);
        prosecuteTask.doRequest(this);
    }

    /**
     * Builds a fresh looping player that fills the video root. Live streams get timeouts of
     * 10*1000 = 10000, and every stream gets mediacodec and start-on-prepared set to 0.
     */
    private PLVideoTextureView createVideoTextureView() {
        releaseVideoView();
        PLVideoTextureView plVideoTextureView = new PLVideoTextureView(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        plVideoTextureView.setLayoutParams(lp);

        AVOptions options = new AVOptions();

        if (isLiveStreaming(mVideoPath)) {
            options.setInteger("timeout", 10 * 1000);
            options.setInteger("get-av-frame-timeout", 10 * 1000);
            options.setInteger("live-streaming", 1);
        }
        options.setInteger("mediacodec", 0);
        options.setInteger("start-on-prepared", 0);

        plVideoTextureView.setAVOptions(options);

        plVideoTextureView.setDisplayAspectRatio(2);

        plVideoTextureView.setOnErrorListener(mOnErrorListener);
        plVideoTextureView.setLooping(true);
        plVideoTextureView.setOnInfoListener(new PLMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(PLMediaPlayer plMediaPlayer, int what, int extra) {
                // The listener removes itself after code 3, so the pause check runs at most once
                // per player. Later pauses come only from pausePlayer.
                switch (what) {
                    case 3:
                        // 在这里可以隐藏播放器的背景图
                        if (!needStart) {
                            plMediaPlayer.pause();
                        }
                        plMediaPlayer.setOnInfoListener(null);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        return plVideoTextureView;
    }

    /**
     * 初始化标签
     *
     * @param tags
     */
    private void initFlowLayout(List<String> tags) {
        // A new adapter is built on every call, so tags from an earlier card are not kept.
        if (tags != null && tags.size() > 0) {
            mTagAdapter = new TagAdapter<>(getContext(), TagAdapter.TYPE_TAG_CARD);
            mTagFlowLayout.setTagCheckedMode(0);
            mTagFlowLayout.setAdapter(mTagAdapter);
            mTagAdapter.onlyAddAll(tags);

            // Taps on a tag and taps on the layout's empty space both toggle the overlay. Unlike
            // tagListener, neither checks isFirstCard.
            mTagFlowLayout.setOnTagClickListener(new OnTagClickListener() {
                @Override
                public void onItemClick(FlowTagLayout parent, View view, int position) {
                    if (mTagRootLayout.getVisibility() == View.VISIBLE) {
                        mTagRootLayout.setVisibility(GONE);
                    } else {
                        mTagRootLayout.setVisibility(VISIBLE);
                    }
                }
            });

            mTagFlowLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTagRootLayout.getVisibility() == View.VISIBLE) {
                        mTagRootLayout.setVisibility(GONE);
                    } else {
                        mTagRootLayout.setVisibility(VISIBLE);
                    }
                }
            });
        }
    }

    public void setClickCallBack(ICardDataClick callBack) {
        this.clickCallBack = callBack;
    }

    public void pausePlayer() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    public void setDataEnable(boolean enable) {
        mDateBtn.setEnabled(enable);
    }

    /**
     * STATUS_ALIVE shows the date button when VideoSelectFragment.isRunTime is set, and otherwise
     * the limited message button. STATUS_LEAVE and STATUS_DATING always show the message button,
     * free or limited depending on the same flag. Any other status changes no buttons and only
     * re-applies the name text.
     */
    public void changeDataBtnStatus(int status) {
        if (status == StatusNotifyInfo.STATUS_ALIVE) {
            if (VideoSelectFragment.isRunTime) {
                mDateBtn.setVisibility(VISIBLE);
                mOtherStatusBtn.setVisibility(GONE);
            } else {
                mDateBtn.setVisibility(GONE);
                mOtherStatusBtn.setVisibility(VISIBLE);
                limitOpenStatus();
            }
            mStatusTv.setVisibility(VISIBLE);
            // The name may take 30% of the card width while the status text is shown, and 45% when
            // that text is hidden.
            userNameTv.setMaxWidth(mCardWidth * 30 / 100);
        } else if (status == StatusNotifyInfo.STATUS_LEAVE || status == StatusNotifyInfo.STATUS_DATING) {
            mDateBtn.setVisibility(GONE);
            mOtherStatusBtn.setVisibility(VISIBLE);
            if (VideoSelectFragment.isRunTime) {
                freeOpenStatus();
            } else {
                limitOpenStatus();
            }
            mStatusTv.setVisibility(GONE);
            userNameTv.setMaxWidth(mCardWidth * 45 / 100);
        }
        userNameTv.setText(userNameTv.getText());
    }


    /**
     * Unlike releasePlayer, this drops the reference. Afterwards startPlay does nothing until
     * fillData creates a new view.
     */
    public void releaseVideoView() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.setVisibility(GONE);
            mVideoView.setVideoPath("");
            mVideoView = null;
        }
    }

    /**
     * The view reference is kept here, so startPlay() can put it back and start it if mVideoPath
     * is non-empty.
     */
    public void releasePlayer() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.setVisibility(GONE);
        }
        mVideoRootView.removeView(mVideoView);
        if (mTextPlayCompleteNote != null) {
            mTextPlayCompleteNote.setVisibility(View.GONE);
        }
    }

    public void setFirstCard() {
        isFirstCard = true;
    }


    public void startPlay() {
        if (!Checker.isEmpty(mVideoPath)) {
            if (mVideoView != null) {
                // releasePlayer took the view out and stopped it: it goes back under the other
                // children and opens its path again, as fillData does.
                if (mVideoView.getParent() == null) {
                    mVideoRootView.addView(mVideoView, 0);
                    mVideoView.setVideoPath(mVideoPath);
                }
                mVideoView.start();
                needStart = true;
                mVideoView.setVisibility(VISIBLE);
            }
        }
    }

    private boolean isLiveStreaming(String url) {
        return url.startsWith("rtmp://") || (url.startsWith("http://") && url.endsWith(".m3u8")) || (url.startsWith("http://") && url.endsWith(".flv"));
    }

    public void setParentView(CardSlidePanel parentView) {
        this.parentView = parentView;
    }


    /**
     * Moves the view by the difference instead of relaying it out. For example, with left 100 and
     * screenX 150, the view shifts 50 pixels right.
     */
    public void setScreenX(int screenX) {
        offsetLeftAndRight(screenX - getLeft());
    }

    public void setScreenY(int screenY) {
        offsetTopAndBottom(screenY - getTop());
    }

    /**
     * Stops both springs where they are, so a running animation does not fight the user's drag.
     */
    public void onStartDragging() {
        springX.setAtRest();
        springY.setAtRest();
    }

    /**
     * Each spring update moves the view and then notifies parentView. setParentView must therefore
     * be called before any animation starts, or the update dereferences null.
     */
    private void initSpring() {
        SpringConfig springConfig = SpringConfig.fromBouncinessAndSpeed(15, 20);
        SpringSystem springSystem = SpringSystem.create();
        springX = springSystem.createSpring().setSpringConfig(springConfig);
        springY = springSystem.createSpring().setSpringConfig(springConfig);
        springX.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                int xPos = (int) spring.getCurrentValue();
                setScreenX(xPos);
                parentView.onViewPosChanged(CardItemView.this);
            }
        });
        springY.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                int yPos = (int) spring.getCurrentValue();
                setScreenY(yPos);
                parentView.onViewPosChanged(CardItemView.this);
            }
        });
    }

    /**
     * Seeds both springs with the current left and top first, so the animation starts from where
     * the card sits now (for example after a drag), not from the last spring value.
     */
    public void animTo(int xPos, int yPos) {
        setCurrentSpringPos(getLeft(), getTop());
        springX.setEndValue(xPos);
        springY.setEndValue(yPos);
    }

    private void setCurrentSpringPos(int xPos, int yPos) {
        springX.setCurrentValue(xPos);
        springY.setCurrentValue(yPos);
    }


    /**
     * setCompoundDrawables uses the drawable's own bounds, so the bounds are set to its minimum
     * size first, or it would not show. The limited state disables the button and shows the limit
     * tip.
     */
    private void limitOpenStatus() {
        Drawable drawableLeft = getResources().getDrawable(R.drawable.limit_open_status_btn_show);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        mOtherStatusBtn.setCompoundDrawables(drawableLeft, null, null, null);
        mOtherStatusBtn.setBackgroundResource(R.drawable.limit_open_status_btn_bg);
        mOtherStatusBtn.setText(R.string.invite_chat_tip);
        mOtherStatusBtn.setTextColor(getResources().getColor(R.color.text_dark_gray));
        mOtherStatusBtn.setEnabled(false);
        mLayoutLimitTip.setVisibility(View.VISIBLE);
    }


    /**
     * The mirror of limitOpenStatus: it enables the button, switches to the message icon, text and
     * colours, and hides the limit tip.
     */
    private void freeOpenStatus() {
        Drawable drawableLeft = getResources().getDrawable(R.drawable.ic_conversion_message);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        mOtherStatusBtn.setCompoundDrawables(drawableLeft, null, null, null);
        mOtherStatusBtn.setBackgroundResource(R.drawable.bg_btn_card_conversation);
        mOtherStatusBtn.setText(R.string.leave_msg_tip);
        mOtherStatusBtn.setTextColor(getResources().getColor(R.color.setting_profile_filter_selected));
        mOtherStatusBtn.setEnabled(true);
        mLayoutLimitTip.setVisibility(View.GONE);
    }
}
