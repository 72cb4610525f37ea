/*
 * Shows one question of a two-player answer game with two choice buttons and a countdown bar, and
 * drives each round through server requests. sendGetQuestionTask fetches a question,
 * updateQuestion fills the view, and a Handler tick every 100 ms advances the bar in
 * dispatchMessage; when the bar reaches 100, the game ends with reason 2 and the result dialog is
 * shown. Tapping a choice greys both buttons and posts the answer. The reply shows the status
 * text, loads the next question under new ids, or closes the game. Ids and game status live in the
 * shared TacitGameInfo singleton, and setLiveFragment must be called first, because
 * updateQuestion, hideView and the question failure listener use the fragment without a null
 * check.
 */
package com.welnora.beautify.view;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirovio.lib.task.TaskException;
import com.mirovio.lib.task.TaskListener;
import com.mirovio.lib.util.LLog;
import com.welnora.beautify.App;
import com.welnora.beautify.R;
import com.welnora.beautify.fragment.LiveFragment;
import com.welnora.beautify.model.TacitGameInfo;
import com.welnora.beautify.model.TacitQuestionInfo;
import com.welnora.beautify.request.TacitAnswerTask;
import com.welnora.beautify.request.TacitEndTask;
import com.welnora.beautify.request.TacitGetQuestionTask;

/**
 * 默契游戏答题视图
 *
 */
public class TacitAnswerView extends LinearLayout implements
        View.OnClickListener, App.HandlerCallback {

    public static final String TAG = TacitAnswerView.class.getSimpleName();

    // 每行放置默契游戏答题选项按钮的字数，超过时换行
    private static final int LINE_TEXT_NUM = 4;

    // 进度条最大值
    private static final int MAX_PROGRESS = 100;

    // 每次进度条更新的频率，单位毫秒
    private static final int TIME_UPDATE_PROGRESS = 100;

    // 进度条更新的消息
    private static final int MSG_UPDATE_PROGRESS = 11;

    private Context mContext;

    // 默契游戏问题栏里的进度条
    private ProgressBar mProgressBar;

    // 默契游戏问题栏里的题目序号
    private TextView mTextNum;

    // 默契游戏问题内容
    private TextView mTextContent;

    // 默契游戏选项按钮(左)
    private TextView mBtnLeft;

    // 默契游戏选项按钮(右)
    private TextView mBtnRight;

    // 结果通知控件
    private TextView mTextStatus;

    // 每次进度条递增多少进度
    private float mAddProgress;

    // 记录当前的进度值，用作在handleMessage中的进度条的更新
    private float mProgress;

    private TacitResultDialog mResultDialog;

    /**
     * Created with this view as its callback, so the progress ticks posted on it are handled in
     * dispatchMessage below.
     */
    private App.AppHandler mHandler = new App.AppHandler(this);

    /**
     * Set only through setLiveFragment; endGame and showResultDialog check it for null, while
     * updateQuestion, hideView and the question failure listener do not.
     */
    private LiveFragment mLiveFragment;

    /**
     * Used when the view is inflated from a layout; the attributes go to LinearLayout.
     */
    public TacitAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TacitAnswerView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 初始化默契游戏答题视图
     *
     * @param context
     */
    private void initView(Context context) {
        // Runs from both constructors.
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.tacit_answer_view_bg));
        mContext = context;
        // With this view as the root, the layout's children are attached here and inflate returns
        // this view itself, so the touch listener below is set on the whole answer view.
        View view = inflate(mContext, R.layout.tacit_answer_view, this);

        // 用于防止当答题视图被激活后多屏互动，在点击事件穿透到主界面了
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch that reaches this view's own listener, so
                // taps on blank parts of the panel stop here; the buttons still get their clicks
                // because they consume touches first.
                return true;
            }
        });

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mTextNum = (TextView) findViewById(R.id.text_num);
        mTextContent = (TextView) findViewById(R.id.text_question);
        mTextStatus = (TextView) findViewById(R.id.text_status);

        mBtnLeft = (TextView) findViewById(R.id.btn_left);
        mBtnLeft.setOnClickListener(this);

        mBtnRight = (TextView) findViewById(R.id.btn_right);
        mBtnRight.setOnClickListener(this);

        // The close button is routed through the same onClick as the two choices.
        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    /**
     * 更新视图显示的问题请求数据
     *
     * @param questionInfo
     *            问题信息类
     */
    private void updateQuestion(TacitQuestionInfo questionInfo) {
        // Clears the fragment's waiting tip; mLiveFragment must already be set.
        mLiveFragment.hideTextTipTacit();

        // 结果通知控件隐藏
        mTextStatus.setVisibility(View.INVISIBLE);

        // onClick greyed the buttons for the previous question, so they are enabled and reset here
        // before the new text goes in.
        mBtnLeft.setEnabled(true);
        mBtnRight.setEnabled(true);
        mBtnLeft.setBackgroundResource(R.drawable.tacit_answer_btn_normal_bg);
        mBtnRight.setBackgroundResource(R.drawable.tacit_answer_btn_normal_bg);

        // numId is read from the shared state, which the answer reply updates before it requests
        // the next question.
        mTextNum.setText(getResources().getString(
                R.string.tacit_question_index,
                TacitGameInfo.getInstance().numId));

        mTextContent.setText(questionInfo.content);
        this.formatBtnText(mBtnLeft, questionInfo.btnLeft);
        this.formatBtnText(mBtnRight, questionInfo.btnRight);

        // Restarts the countdown from zero for this question.
        updateProgress();

        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * 格式化答题选项按钮文字，自动换行
     *
     * @param btn
     * @param text
     */
    private void formatBtnText(TextView btn, String text) {
        // With empty text or no button, the button keeps whatever text and size it had before.
        if (TextUtils.isEmpty(text) || null == btn) {
            return;
        }

        // Only one break is inserted after the fourth character: a 6-character label becomes 4 +
        // newline + 2 at size 16, and a 10-character one becomes 4 + 6; a label of 4 or fewer
        // stays on one line at size 22.
        if (text.length() > LINE_TEXT_NUM) {
            text = text.substring(0, LINE_TEXT_NUM) + "\n"
                    + text.substring(LINE_TEXT_NUM, text.length());
            btn.setTextSize(16);
        } else {
            btn.setTextSize(22);
        }

        btn.setText(text);
    }

    /**
     * 更新答题进度
     */
    private void updateProgress() {
        // 变量初始化
        mProgressBar.setMax(MAX_PROGRESS);
        mProgressBar.setProgress(0);
        mProgress = 0;

        // 答题进度条更新的递增进度
        // The step is computed from answerTime as it is for this question. MAX_PROGRESS / 10 is
        // integer division and gives 10, so each 100 ms tick adds 10 / answerTime. With answerTime
        // 10, that is 1.0 per tick, 100 ticks, and a 10 s countdown. An answerTime of 0 gives
        // Infinity, which ends the game on the first tick.
        mAddProgress = (float) (MAX_PROGRESS / 10)
                / TacitGameInfo.getInstance().answerTime;

        // Drops any tick still pending from the previous question before posting a new one; two
        // live chains would advance the bar twice per 100 ms.
        mHandler.removeMessages(MSG_UPDATE_PROGRESS);
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS,
                TIME_UPDATE_PROGRESS);
    }

    /**
     * 结束默契游戏
     *
     * @param endReason
     *            结束原因（2.答题超时；3.用户退出默契游戏）
     */
    public void endGame(int endReason) {
        // Acts only while the status is OPEN; the status becomes CLOSE in sendEndTask's success
        // callback or after an answer reply of 3 or 4, not here.
        if (TacitGameInfo.getInstance().status == TacitGameInfo.OPEN) {
            sendEndTask(endReason);
            hideView();
            if (mLiveFragment != null) {//游戏结束之后显示大类菜单
                mLiveFragment.showOrHideBottomBtns(View.VISIBLE);
            }
        } else {
            Log.d("WBJ_TAG", "未开启游戏或已经结束！！");
        }
    }

    /**
     * 点击事件回调接口
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
            case R.id.btn_right:

                // 设置按钮灰化
                mBtnLeft.setEnabled(false);
                mBtnRight.setEnabled(false);

                // 设置答案选项
                int result = 1;
                // Only the tapped button gets the greyed background; the other stays disabled with
                // its normal look.
                if (view.getId() == R.id.btn_right) {
                    mBtnRight.setBackgroundResource(R.drawable.tacit_answer_btn_unenable_bg);
                    result = 2;
                } else {
                    mBtnLeft.setBackgroundResource(R.drawable.tacit_answer_btn_unenable_bg);
                }

                // 请求答题信息
                sendAnswerTask(result);
                break;
            case R.id.btn_close:
                // The result dialog is shown first; endGame(3) then sends the end request and
                // hides the view only if the game is still OPEN.
                showResultDialog();
                endGame(3);
                break;
        }
    }

    /**
     * Handler消息回调接口，主要用于更新答题进度
     */
    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_PROGRESS:
                // Example: with answerTime 5, mAddProgress is 2.0, so the 50th tick, after about 5
                // s, brings mProgress to exactly 100 and takes the end branch.
                mProgress += mAddProgress;

                if (mProgress >= MAX_PROGRESS) {
                    // Clamping keeps the bar at its maximum rather than past it, because the last
                    // step can overshoot, as with Infinity when answerTime is 0.
                    mProgress = MAX_PROGRESS;
                    // The pending tick is removed before endGame; hideView removes it again if the
                    // game was OPEN.
                    mHandler.removeMessages(MSG_UPDATE_PROGRESS);
                    endGame(2);
                    showResultDialog();
                } else {
                    // 更新进度条, 100毫秒后
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS,
                            TIME_UPDATE_PROGRESS);
                }

                // The cast truncates, so a progress of 37.9 is drawn as 37.
                mProgressBar.setProgress((int) mProgress);
                break;
        }
    }

    /**
     * 向服务端发送获取默契游戏问题的请求
     */
    public void sendGetQuestionTask() {
        // All four ids are read from TacitGameInfo when the request is built, so a question
        // fetched after an answer reply uses the ids that reply stored.
        new TacitGetQuestionTask(TacitGameInfo.getInstance().uid,
                TacitGameInfo.getInstance().peerUid,
                TacitGameInfo.getInstance().roundId,
                TacitGameInfo.getInstance().numId)
                .addFinishedListener(
                        new TaskListener.TaskFinishedListener<TacitQuestionInfo>() {
                            @Override
                            public void onTaskFinished(TacitQuestionInfo result) {
                                LLog.d("WBJ_TAG", "tacit get question success");
                                // On success the view is filled, made visible and the countdown is
                                // restarted.
                                updateQuestion(result);
                            }
                        })
                .addFailedListener(new TaskListener.TaskFailedListener() {
                    @Override
                    public void onTaskFailed(Object sender, TaskException e) {
						// On failure only the tip is hidden; no question is shown and no countdown
						// starts.
						mLiveFragment.hideTextTipTacit();
                        LLog.e("WBJ_TAG", "tacit get question fail-->"
                                + e.getErrorCode() + ", " + e.getMessage());
                    }
                }).doRequest(this);
    }

    /**
     * 向服务端发送提交默契游戏答案的请求
     *
     * @param result
     *            答案结果，1代表左按钮，2代表右按钮
     */
    public void sendAnswerTask(int result) {
        // The ids come from TacitGameInfo at call time; result is 1 for the left button and 2 for
        // the right.
        new TacitAnswerTask(TacitGameInfo.getInstance().uid,
                TacitGameInfo.getInstance().peerUid, result,
                TacitGameInfo.getInstance().roundId,
                TacitGameInfo.getInstance().numId)
                .addFinishedListener(new TaskListener.TaskFinishedListener<int[]>() {
                    @Override
                    public void onTaskFinished(int[] result) {
                        // 接口返回成功，并且判断是否处于正常响应方式
                        if (result[result.length - 1] != -1) {
                            // A first value of 1 only shows the status text; the buttons stay
                            // disabled and the countdown continues.
                            if (result[0] == 1) {
                                mTextStatus.setVisibility(View.VISIBLE);
                            } else if (result[0] == 2) {
                                // 更新round id
                                TacitGameInfo.getInstance().roundId = result[1];
                                TacitGameInfo.getInstance().numId = result[2];
								TacitAnswerView.this.sendGetQuestionTask();//进行下一道题
                            } else if (result[0] == 3 || result[0] == 4) {
                                // Values 3 and 4 close the game locally without an end request;
                                // because the status is set to CLOSE, a later endGame only logs.
                                showResultDialog();
								TacitAnswerView.this.hideView();
								TacitGameInfo.getInstance().status = TacitGameInfo.CLOSE;
                            }
                            Log.d("WBJ_TAG", "tacit answer success");
                        }
                    }
                }).addFailedListener(new TaskListener.TaskFailedListener() {
                    @Override
                    public void onTaskFailed(Object sender, TaskException e) {
                        LLog.e("WBJ_TAG", "tacit answer fail-->"
                                + e.getErrorCode() + ", " + e.getMessage());
                        // The answer was not taken, so both buttons can be tapped again.
                        mBtnLeft.setEnabled(true);
                        mBtnRight.setEnabled(true);
                        mBtnLeft.setBackgroundResource(R.drawable.tacit_answer_btn_normal_bg);
                        mBtnRight.setBackgroundResource(R.drawable.tacit_answer_btn_normal_bg);
                    }
                }).doRequest(this);
    }

    /**
     * Reports the end reason to the server; the status becomes CLOSE only on success, so after a
     * failure it stays OPEN and a later endGame sends the request again.
     */
    public void sendEndTask(int endReason) {
        TacitGameInfo info = TacitGameInfo.getInstance();
        new TacitEndTask(info.uid, info.peerUid, info.roundId, info.numId, endReason)
                .addFinishedListener(new TaskListener.TaskFinishedListener<Void>() {
                    @Override
                    public void onTaskFinished(Void result) {
                        LLog.d("WBJ_TAG", "tacit end success");
                        TacitGameInfo.getInstance().status = TacitGameInfo.CLOSE;
                    }
                }).addFailedListener(new TaskListener.TaskFailedListener() {
                    @Override
                    public void onTaskFailed(Object sender, TaskException e) {
                        LLog.e("WBJ_TAG","tacit end fail-->" + e.getErrorCode() + ", " + e.getMessage());
                    }
                }).doRequest(this);
    }

    /**
     * Closes any open invite dialog first, then creates a result dialog only when none is showing,
     * so a timeout followed by the close button does not stack two dialogs; with no fragment
     * nothing happens.
     */
    public void showResultDialog() {
        if (mLiveFragment != null) {
            TacitInviteDialog dialog = mLiveFragment.getTacitInviteDialog();
            if (null != dialog) {
                dialog.dismiss();
            }

            if (null == mResultDialog || !mResultDialog.isShowing()) {
                if (mLiveFragment != null && mLiveFragment.getActivity() != null) {
                    // A new dialog is built for each showing, because TacitResultDialog destroys
                    // its WebView when dismissed.
                    mResultDialog = new TacitResultDialog(mLiveFragment);
                    mResultDialog.show();
                }
            }
        }

    }

    public void dismissResultDialog() {
        if (mResultDialog != null) {
            if (mResultDialog.isShowing()) {
                mResultDialog.dismiss();
            }
            // Clearing the reference makes the next showResultDialog build a fresh dialog.
            mResultDialog = null;
        }
    }

    /**
     * Hides the panel, stops the countdown and shows the fragment's bottom buttons; mLiveFragment
     * must be set.
     */
    public void hideView() {
        this.setVisibility(View.GONE);
        mHandler.removeMessages(MSG_UPDATE_PROGRESS);
        mLiveFragment.showOrHideBottomBtns(View.VISIBLE);
    }

    public void setLiveFragment(LiveFragment fragment) {
        mLiveFragment = fragment;
    }

}
