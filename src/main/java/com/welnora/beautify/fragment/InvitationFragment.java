/*
 * Fetches an invitation image URL, downloads that image and lets the user share it to WeChat. When
 * the view is created, GetInvitationTask is started; its listener gets the URL and starts
 * DownloadImageTask, which decodes the image off the main thread, then shows it and reveals the
 * share row. The two share buttons send the downloaded bitmap as a WeChat image message, to a chat
 * or to the timeline, and report an analytics event. shareBitmap is the state they share: sharing
 * does nothing until a download has succeeded. The finish button ends the host activity with
 * RESULT_OK.
 */
package com.welnora.beautify.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.mirovio.lib.task.TaskListener;
import com.mirovio.lib.util.Checker;
import com.mirovio.skeleton.controller.FragmentKeyPressedListener;
import com.welnora.beautify.App;
import com.welnora.beautify.R;
import com.welnora.beautify.request.GetInvitationTask;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class InvitationFragment extends RoboFragment implements View.OnClickListener, FragmentKeyPressedListener {

    @InjectView(R.id.share_ll)
    private View mShareLL;

    @InjectView(R.id.circle_btn)
    private ImageView mCircleBtn;

    @InjectView(R.id.wx_btn)
    private ImageView mWxBtn;

    @InjectView(R.id.share_invitation_iv)
    private ImageView mInvitationImageView;

    @InjectView(R.id.finish_btn)
    private View mFinishBtn;

    private String TAG = "InvitationFrament";
    /**
     * Set only in onPostExecute after a successful decode, so it stays null until then and share
     * clicks are silently ignored.
     */
    private Bitmap shareBitmap;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frament_share_invitation, container, false);
    }

    /**
     * Holds the last non-empty URL returned by the invitation request.
     */
    private String mImgShareUrl;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWxBtn.setOnClickListener(this);
        mCircleBtn.setOnClickListener(this);
        mFinishBtn.setOnClickListener(this);
        GetInvitationTask getInvitationTask = new GetInvitationTask();
        getInvitationTask.addFinishedListener(new TaskListener.TaskFinishedListener<String>() {
            @Override
            public void onTaskFinished(String img_share_url) {
                // A null or empty URL skips the download, so the image and share row keep whatever
                // visibility the layout gives them.
                if (!Checker.isEmpty(img_share_url)) {
                    InvitationFragment.this.mImgShareUrl = img_share_url;
                    new DownloadImageTask().execute(img_share_url);
                }
            }
        });
        getInvitationTask.doRequest(this);
    }

    /**
     * Blocks on the network, so it is called only from doInBackground. It returns null on a
     * malformed URL or any I/O error, each printed and swallowed, and also when BitmapFactory
     * cannot decode the stream.
     */
    private Bitmap getBitmap(String imageUri) {
        // 下载网络上的图片
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            URL myFileUrl = new URL(imageUri);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the stream whether or not the decode succeeded.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Only the first URL passed to execute is downloaded.
            return getBitmap(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Runs on the main thread, so it may touch views. A null result leaves the views
            // unchanged.
            if (result != null) {
                shareBitmap = result;
                mInvitationImageView.setImageBitmap(result);
                mShareLL.setVisibility(View.VISIBLE);
                mInvitationImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_btn:
                onBackPressed();
                break;
            case R.id.wx_btn:{
                shareToWeChat(R.id.wx_btn);
                // The event is reported even when nothing is sent because no bitmap is loaded or
                // WeChat is missing.
                App.report("v_share", null);
                break;
            }
            case R.id.circle_btn: {
                shareToWeChat(R.id.circle_btn);
                App.report("v_share", null);
                break;
            }
        }
    }

    private void shareToWeChat(int id) {
        if(shareBitmap != null) {
            // A new API object is created on every share click.
            IWXAPI mIWXAPI = WXAPIFactory.createWXAPI(this.getActivity(), "YOUR_WECHAT_APP_ID");
            if(!mIWXAPI.isWXAppInstalled()){
                Toast.makeText(this.getActivity(),
                        R.string.we_chat_uninstall,
                        Toast.LENGTH_SHORT).show();
            } else {
                WXImageObject imgObj = new WXImageObject(shareBitmap);

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;

                // The thumbnail is always 60 by 100 pixels whatever the source aspect ratio. It is
                // a separate bitmap, so recycling it leaves shareBitmap usable for later shares.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(shareBitmap,
                        60, 100, true);
                msg.thumbData = bmpToByteArray(thumbBmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                // The clicked button picks the scene: wx_btn sends to a chat and circle_btn to the
                // timeline.
                if(R.id.wx_btn == id) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else if (R.id.circle_btn == id){
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                mIWXAPI.sendReq(req);
            }
        }
    }

    /**
     * Compresses to PNG, so the quality value 100 has no effect. The bitmap is recycled only after
     * compress has written its bytes. Any failure while closing the in-memory stream is ignored.
     */
    private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
        }

        return result;
    }

    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, e.g. "img" at 12345 ms gives
        // "img12345"; a null type gives just "12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public boolean onBackPressed() {
        // The host activity receives RESULT_OK and then closes.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart and onPageEnd use the same TAG, so the pair brackets the time this page is
        // visible.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returns false for every key.
        return false;
    }
}
