/*
 * Shows a full-screen countdown prompt offering to enter a match. Two clocks start in show():
 * handler ticks once per second update the text and dismiss the dialog at zero, while a background
 * thread fills the round progress bar every 100 ms. dismiss() and showMatchingView() stop both by
 * removing pending ticks and pushing the shared progress past the bar's maximum under the dialog's
 * lock. Entering the match fires an AutoMatchEnterTask, closes the dialog and hands control to the
 * fragment's matching view.
 */
package com.welnora.beautify.view;

import android.app.Dialog;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mirovio.lib.task.TaskException;
import com.mirovio.lib.task.TaskListener;
import com.welnora.beautify.App;
import com.welnora.beautify.R;
import com.welnora.beautify.fragment.VideoSelectFragment;
import com.welnora.beautify.request.AutoMatchEnterTask;

public class AutoMatchNoteDialog extends Dialog implements View.OnClickListener,
        App.HandlerCallback {
    public static final String TAG = AutoMatchNoteDialog.class.getSimpleName();

    private App.AppHandler mHandler = new App.AppHandler(this);
    private static final int MSG_COUNT_DOWN = 17;
    /**
     * Countdown length in seconds; show() resets mRemainTime to it and each tick subtracts one.
     */
    private static final int TIME_AUTO_EXIT_MATCH = 10;
    private static final int TIME_UPDATE_ROUND_PROGRESS = 100;

    // 圆形进度条
    private RoundProgressBar mRoundProgressBar;
    private TextView mTextAutoEnterMatch;

    private int mRemainTime=TIME_AUTO_EXIT_MATCH;
    /**
     * Shared by the filler thread and stopUpdateRoundProgress; both write it while holding the
     * dialog's monitor.
     */
    private int mRoundProgress = 0;
    private int mAddProgress = 0;
    private VideoSelectFragment mVideoSelectFragment;

    public AutoMatchNoteDialog(VideoSelectFragment fragment) {
        super(fragment.getActivity(), R.style.DialogStyle);
        mVideoSelectFragment = fragment;
        initDialog();
    }

    private void initDialog() {

        View view = View.inflate(getContext(), R.layout.dialog_auto_match_note,
                null);

        setContentView(view);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Plain assignment replaces all earlier flags; these two keep key focus off the dialog and
        // pass touches outside it to the windows behind.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        mRoundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
        mTextAutoEnterMatch = (TextView) view.findViewById(R.id.text_auto_enter_match);
        view.findViewById(R.id.text_continue_select).setOnClickListener(this);
        view.findViewById(R.id.text_enter_match).setOnClickListener(this);

        // 每次更新使进度条走最大进度的1%
        mAddProgress = (int) (mRoundProgressBar.getMaxProgress() * 0.1 / TIME_AUTO_EXIT_MATCH);
    }

    @Override
    public void show() {
        super.show();

        // The assignment inside the argument resets the countdown to 10 before it is shown, so a
        // re-shown dialog starts from full time.
        mTextAutoEnterMatch.setText(mVideoSelectFragment.getString(R.string.enter_match_countdown, mRemainTime=TIME_AUTO_EXIT_MATCH));
        // Only the first tick is sent here; dispatchMessage schedules each later one.
        mHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);

        mRoundProgress = 0;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 1、不断（每100毫秒）增加进度条进度
                // 2、直到主动隐藏dialog或进度条达到最大值而进度条不能再增加
                while (mRoundProgress <= mRoundProgressBar.getMaxProgress()) {
                    // Same lock as stopUpdateRoundProgress, so a stop value cannot be overwritten
                    // by this read-modify-write.
                    synchronized (AutoMatchNoteDialog.this) {
                        mRoundProgress += mAddProgress;
                    }
                    mRoundProgressBar.setProgress(mRoundProgress);
                    try {
                        Thread.sleep(TIME_UPDATE_ROUND_PROGRESS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing ticks here keeps a pending tick from updating the text or calling dismiss again
        // after the dialog has closed.
        stopUpdateRoundProgress();
        mHandler.removeMessages(MSG_COUNT_DOWN);
    }

    public void showMatchingView() {
        mHandler.removeMessages(MSG_COUNT_DOWN);
        stopUpdateRoundProgress();
        AutoMatchEnterTask matchEnterTask = new AutoMatchEnterTask();
        matchEnterTask.addFinishedListener(new TaskListener.TaskFinishedListener<Void>() {

            @Override
            public void onTaskFinished(Void result) {
                Log.i(TAG, "onTaskFinished, onTaskFinished, AutoMatchEnterTask");
            }
        });
        matchEnterTask.addFailedListener(new TaskListener.TaskFailedListener() {

            @Override
            public void onTaskFailed(Object sender, TaskException e) {
                Log.e(TAG, "onTaskFailed, onTaskFailed, AutoMatchEnterTask");
            }
        });
        matchEnterTask.doRequest(this);

        // The task listeners only log, so the fragment switches views without waiting for the
        // request's result.
        dismiss();
        mVideoSelectFragment.showMatchingView();
    }

    private synchronized void stopUpdateRoundProgress() {
        // Any value above the maximum fails the filler loop's test.
        mRoundProgress = mRoundProgressBar.getMaxProgress()+2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.text_enter_match:
            showMatchingView();
            break;

        case R.id.text_continue_select:

            dismiss();
            break;

        default:
            break;

        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
        case MSG_COUNT_DOWN: {
            --mRemainTime;
            // Trace: the text shows 10, ticks show 9 down to 1, and the tenth tick reaches 0 and
            // closes the dialog.
            if (mRemainTime > 0) {
                mTextAutoEnterMatch.setText(mVideoSelectFragment.getString(R.string.enter_match_countdown,
                        mRemainTime));
                mHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
            } else {
                dismiss();
            }
            break;
        }
        }

    }

}
