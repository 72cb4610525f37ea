/*
 * Loads share statistics with GetShareInfoTask once the activity exists, then writes four
 * highlighted lines into two parallel sets of views: the plain ones and the "Really" ones inside
 * mLayoutShareReally. A share button renders mLayoutShareReally to a bitmap, attaches a 60x100 PNG
 * thumbnail and sends an image request to WeChat. The request goes to a chat session or to the
 * timeline depending on which button was tapped. If the request fails, a toast is shown and a
 * default ShareInfo is laid out instead. The exit button and the back key both finish the host
 * activity with RESULT_OK.
 */
package com.welnora.beautify.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovio.lib.task.TaskException;
import com.mirovio.lib.task.TaskListener;
import com.mirovio.lib.util.LLog;
import com.mirovio.skeleton.controller.FragmentKeyPressedListener;
import com.welnora.beautify.R;
import com.welnora.beautify.model.ShareInfo;
import com.welnora.beautify.request.GetShareInfoTask;
import com.welnora.beautify.view.AvatarView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * 分享
 * 
 */
public class ShareFragment extends RoboFragment implements View.OnClickListener, FragmentKeyPressedListener {
	public static final String TAG = ShareFragment.class.getSimpleName();
	@InjectView(R.id.layout_share_really)
	private LinearLayout mLayoutShareReally;
	@InjectView(R.id.image_user_photo_really)
	private AvatarView mImageUserPhotoReally;
	@InjectView(R.id.text_share_line_one_really)
	private TextView mTextShareLineOneReally;
	@InjectView(R.id.text_share_line_two_really)
	private TextView mTextShareLineTwoReally;
	@InjectView(R.id.text_share_line_three_really)
	private TextView mTextShareLineThreeReally;
	@InjectView(R.id.text_share_line_four_really)
	private TextView mTextShareLineFourReally;
	@InjectView(R.id.image_user_photo)
	private AvatarView mImageUserPhoto;
	@InjectView(R.id.text_share_line_one)
	private TextView mTextShareLineOne;
	@InjectView(R.id.text_share_line_two)
	private TextView mTextShareLineTwo;
	@InjectView(R.id.text_share_line_three)
	private TextView mTextShareLineThree;
	@InjectView(R.id.text_share_line_four)
	private TextView mTextShareLineFour;
	/**
	 * Pixels added to a view's current text size for the number spans on lines two to four; line
	 * one uses 12 instead.
	 */
	private static final int FONT_TEXT_ADD = 14;
	/**
	 * Created in onCreate, before any view or click exists, so shareToWeChat can use it without a
	 * null check.
	 */
	private IWXAPI mIWXAPI;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIWXAPI = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frament_share, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.btn_exit).setOnClickListener(this);
		view.findViewById(R.id.ibtn_share_weixin).setOnClickListener(this);
		view.findViewById(R.id.ibtn_share_circle).setOnClickListener(this);
	}
	
	/**
	 * 初始化界面数据
	 * 
	 * @param shareInfo
	 */
	private void layoutViews(ShareInfo shareInfo) {
		formatShareTexts(shareInfo);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 格式化分享数据
	 * 
	 * @param shareInfo
	 */
	private void formatShareTexts(ShareInfo shareInfo) {
		try {
			int highLightColor = getResources().getColor(R.color.yellow_press);
			mTextShareLineOne.setSelected(true);
			mTextShareLineOneReally.setSelected(true);
			SpannableStringBuilder ssbTextShare1 = new SpannableStringBuilder(getString(R.string.text_share_line_one));
			// Colors and enlarges characters 3 to 5 (the end index 6 is exclusive) of the fixed
			// string; these offsets depend on the wording of the string resource.
			ssbTextShare1.setSpan(new ForegroundColorSpan(highLightColor), 3, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssbTextShare1.setSpan(new AbsoluteSizeSpan((int) mTextShareLineOne.getTextSize() + 12), 3, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTextShareLineOne.setText(ssbTextShare1);
			// The same builder is given to both the plain and the "Really" view, so the captured
			// share image matches what is shown on screen.
			mTextShareLineOneReally.setText(ssbTextShare1);
			int startIndex = 2;
			// The span covers exactly the digits of meetNum, which must start at index 2 of the
			// formatted text; for example, meetNum 125 has length 3 and gives the span [2, 5).
			int endIndex = startIndex + String.valueOf(shareInfo.meetNum).length();
			mTextShareLineTwo.setSelected(true);
			mTextShareLineTwoReally.setSelected(true);
			SpannableStringBuilder ssbTextShare2 = new SpannableStringBuilder(getString(R.string.text_share_line_two, shareInfo.meetNum));
			ssbTextShare2.setSpan(new ForegroundColorSpan(highLightColor), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssbTextShare2.setSpan(new AbsoluteSizeSpan((int) mTextShareLineTwo.getTextSize() + FONT_TEXT_ADD), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTextShareLineTwo.setText(ssbTextShare2);
			mTextShareLineTwoReally.setText(ssbTextShare2);
			startIndex = 3;
			endIndex = startIndex + String.valueOf(shareInfo.friendNum).length();
			mTextShareLineThree.setSelected(true);
			mTextShareLineThreeReally.setSelected(true);
			SpannableStringBuilder ssbTextShare3 = new SpannableStringBuilder(getString(R.string.text_share_line_three, shareInfo.friendNum));
			ssbTextShare3.setSpan(new ForegroundColorSpan(highLightColor), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssbTextShare3.setSpan(new AbsoluteSizeSpan((int) mTextShareLineThree.getTextSize() + FONT_TEXT_ADD), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTextShareLineThree.setText(ssbTextShare3);
			mTextShareLineThreeReally.setText(ssbTextShare3);
			// The chat minutes start at index 10; for example, chatMin 45 gives the span [10, 12).
			startIndex = 10;
			endIndex = startIndex + String.valueOf(shareInfo.chatMin).length();
			mTextShareLineFour.setSelected(true);
			mTextShareLineFourReally.setSelected(true);
			SpannableStringBuilder ssbTextShare4 = new SpannableStringBuilder(getString(R.string.text_share_line_four, shareInfo.chatMin));
			ssbTextShare4.setSpan(new ForegroundColorSpan(highLightColor), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssbTextShare4.setSpan(new AbsoluteSizeSpan((int) mTextShareLineFour.getTextSize() + FONT_TEXT_ADD), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTextShareLineFour.setText(ssbTextShare4);
			mTextShareLineFourReally.setText(ssbTextShare4);
		} catch (Exception e) {
			LLog.e(TAG, e.toString());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_exit:
				onBackPressed();
				break;
			case R.id.ibtn_share_weixin:
			case R.id.ibtn_share_circle:
				shareToWeChat(v.getId());
				break;
			default:
				break;
		}
	}

	/**
	 * 分享到微信
	 * 
	 * @param sceneId
	 *            分享到微信好友还是朋友圈(ibtn_share_weixin_btn_share_circle)
	 */
	private void shareToWeChat(int sceneId) {
		// Without WeChat installed, only a toast is shown and no request is built.
		if (!mIWXAPI.isWXAppInstalled()) {
			Toast.makeText(getActivity(), R.string.we_chat_uninstall, Toast.LENGTH_SHORT).show();
		} else {
			// Captures mLayoutShareReally rather than the plain views; when no drawing cache can
			// be built, the result is null and the tap does nothing.
			Bitmap bitmapShare = getViewBitmap(mLayoutShareReally);
			if (bitmapShare != null) {
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = new WXImageObject(bitmapShare);
				// The thumbnail is always 60 wide by 100 high whatever the source aspect ratio;
				// bmpToByteArray encodes it as PNG and recycles it because needRecycle is true.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmapShare, 60, 100, true);
				msg.thumbData = bmpToByteArray(thumbBmp, true);
				thumbBmp.recycle();
				bitmapShare.recycle();
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The transaction is "img" followed by the current milliseconds, e.g. "img1234".
				req.transaction = buildTransaction("img");
				req.message = msg;
				// Only the two share button ids reach this method from onClick; any other id would
				// leave req.scene at the SDK default.
				if (R.id.ibtn_share_weixin == sceneId) {
					req.scene = SendMessageToWX.Req.WXSceneSession;
				} else if (R.id.ibtn_share_circle == sceneId) {
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				}
				mIWXAPI.sendReq(req);
			}
		}
	}

	/**
	 * bitmap 转换为byte[]
	 * 
	 * @param bmp
	 * @param needRecycle
	 * @return
	 */
	private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		// toByteArray returns a copy, so the result does not depend on the stream that is closed
		// below.
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			LLog.e(TAG, e.toString());
		}
		return result;
	}

	/**
	 * 微信分享时需要的标识
	 * 
	 * @param type
	 * @return
	 */
	private String buildTransaction(final String type) {
		// A null type gives only the millisecond string, with no prefix.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * 获取视图位图
	 * 
	 * @param view
	 * @return
	 */
	private Bitmap getViewBitmap(View view) {
		// Clears focus and the pressed state so that no highlight is drawn into the capture.
		view.clearFocus();
		view.setPressed(false);
		boolean willNotCache = view.willNotCacheDrawing();
		view.setWillNotCacheDrawing(false);
		int color = view.getDrawingCacheBackgroundColor();
		// The background is set to 0 for the capture; if a non-zero color was set before, any
		// existing cache was drawn with it, so that cache is destroyed to force a rebuild.
		view.setDrawingCacheBackgroundColor(0);
		if (color != 0) {
			view.destroyDrawingCache();
		}
		view.buildDrawingCache();
		Bitmap cacheBitmap = view.getDrawingCache();
		Bitmap bitmap = null;
		if (cacheBitmap == null) {
			bitmap = null;
		} else {
			// Copies the cache bitmap so the cache can be destroyed; the caching flag and
			// background color are then restored to their earlier values.
			bitmap = Bitmap.createBitmap(cacheBitmap);
			view.destroyDrawingCache();
			view.setWillNotCacheDrawing(willNotCache);
			view.setDrawingCacheBackgroundColor(color);
		}
		return bitmap;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events are never consumed here; the back key reaches onBackPressed through the
		// controller.
		return false;
	}

	@Override
	public boolean onBackPressed() {
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); //统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); //统计页面
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The request is started only once the activity exists; both outcomes come back through
		// the listeners added below, and both end in layoutViews.
		GetShareInfoTask task = new GetShareInfoTask();
		task.addFinishedListener(new TaskListener.TaskFinishedListener<ShareInfo>() {
			@Override
			public void onTaskFinished(ShareInfo shareInfo) {
				layoutViews(shareInfo);
			}
		});
		task.addFailedListener(new TaskListener.TaskFailedListener() {
			@Override
			public void onTaskFailed(Object sender, TaskException ex) {
				try {
					Toast.makeText(ShareFragment.this.getActivity(), R.string.obtain_data_fail, Toast.LENGTH_SHORT).show();
					// Even on failure the lines are formatted, using whatever default counts a new
					// ShareInfo holds.
					layoutViews(new ShareInfo());
				} catch (Exception e) {
					LLog.e(TAG , "onTaskFailed-->"+e.toString());
				}
			}
		});
		task.doRequest(this);
	}

}
