/*
 * A dialog that closes itself after a delay. show starts a background thread that sleeps for the
 * duration, 5000 ms unless setDuration changes it, then posts a message to a handler that
 * dismisses the dialog. dismiss clears the running flag, so the loop ends after its current sleep.
 */
package com.welnora.beautify.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.mirovio.lib.util.Checker;
import com.welnora.beautify.R;

public class AutoDissmissDialog extends Dialog {

    private Context mContext;
    private int FLAG_DISMISS = 1;
    private boolean running = true;
    private int duration = 5000;

    public AutoDissmissDialog(Context context) {
        super(context);
        mContext = context;
    }

    public AutoDissmissDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected AutoDissmissDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * The content view must be set first, because the text view is looked up inside the dialog's
     * layout; empty text leaves the current text unchanged.
     */
    public void setContentString(String content) {
        if (!Checker.isEmpty(content)) {
            ((TextView) findViewById(R.id.content_tips_view)).setText(content);
        }
    }

    @Override
    public void show() {
        super.show();
        mThread.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        running = false;
    }

    private Thread mThread = new Thread() {

        @Override
        public void run() {
            super.run();
            // duration is read on every pass, so a change made during a sleep takes effect from
            // the next one.
            while (running) {
                try {
                    Thread.sleep(duration);

                    Message msg = mHandler.obtainMessage();
                    msg.what = FLAG_DISMISS;
                    mHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Created without a looper argument, so it handles messages on the thread that constructed the
     * dialog; it dismisses only when the context is an activity that is not finishing.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == FLAG_DISMISS && mContext != null && mContext instanceof Activity) {
                if (!((Activity) mContext).isFinishing()) {
                    dismiss();
                }
            }
        }
    };
}
