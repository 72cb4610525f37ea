/*
 * Shows the messaging SDK's conversation list in a fragment, but only when the activity is started
 * with a "rong" scheme URI in its intent data. onCreate binds the header views, and isReconnect
 * then picks one of two paths. If the launch came from a push, or the SDK client is not available,
 * it connects with the stored token and adds the list once the connection succeeds. Otherwise it
 * adds the list at once. The header's right entry opens a bottom popup whose one action clears
 * unread counts through the adapter captured in enterFragment, and a mask view stays visible for
 * as long as the popup is shown.
 */
package com.welnora.beautify.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirovio.lib.RuntimeContext;
import com.mirovio.lib.util.InputMethodUtil;
import com.welnora.beautify.App;
import com.welnora.beautify.IM.ConversationListAdapter;
import com.welnora.beautify.IM.ConversationListFragment;
import com.welnora.beautify.R;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class ConversationListActivity extends BaseActivity implements OnClickListener{
	private TextView mTitleTv, mBackTv;
	/**
	 * Built once by initPopView and reused on every open; showSelectPop replaces its content view
	 * each time.
	 */
	private PopupWindow mSetPopView;
	/**
	 * Set only in enterFragment, so it stays null until the list fragment has been added;
	 * markMsgRead relies on that null check.
	 */
	private ConversationListAdapter mConverListAdapter;
	private View mMainView;
	/**
	 * Dimming overlay, made visible by showSelectPop and hidden again by poponDismissListener.
	 */
	private ImageView mMask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversationlist);
		// initView must run first, because initData dereferences the header views it looks up.
		initView();
		initData();
	}
	
	private void initView() {
		mMainView = findViewById(R.id.conver_list_layout);
		mTitleTv = (TextView) findViewById(R.id.tv_header_title);
		mBackTv = (TextView) findViewById(R.id.tv_header_left_entry);
		mMask = (ImageView) findViewById(R.id.iv_mask);
	}

	private void initData() {
		mTitleTv.setText("消息列表");
		mBackTv.setVisibility(View.VISIBLE);
		mBackTv.setOnClickListener(this);
		findViewById(R.id.iv_header_right_entry).setOnClickListener(this);
		isReconnect();
	}
	
	private void enterFragment() {

		ConversationListFragment converFragment = new ConversationListFragment();
        // The adapter is resolved from the fragment before the fragment is attached and kept for
        // markMsgRead.
        mConverListAdapter = converFragment.onResolveAdapter(ConversationListActivity.this);
		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon().
				appendPath("conversationlist").
				appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), 
				"false").build();

		converFragment.setUri(uri);

		FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.conversationlist, converFragment);
		// The replace goes on the back stack, so a back press can pop the fragment.
		transaction.addToBackStack(null);
		transaction.commit();        

	}

	private void isReconnect() {
		Intent intent = getIntent();
		// Read before the intent checks; the default is "" when no token was ever stored.
		String token = RuntimeContext.getSharedPreferences().getString("string_rong_token", "");
		// Without intent data neither connect nor enterFragment runs, so the screen shows only its
		// header.
		if (intent == null || intent.getData() == null) {
			return;
		}
		// A URI with any other scheme also leaves the list unloaded.
		if ("rong".equals(intent.getData().getScheme())) {
			// A push launch with isFromPush=true always reconnects, even when an SDK client
			// already exists.
			if (intent.getData().getQueryParameter("isFromPush") != null && 
					intent.getData().getQueryParameter("isFromPush").equals("true")) {
				reconnect(token);
			} else if(RongIM.getInstance()  == null || RongIM.getInstance().getRongIMClient()  == null){
				reconnect(token);
			} else {
				enterFragment();
			}
		}
	}

	private void reconnect(String token) {

		// Connects only from the main process, which is recognised by its process name matching
		// the package name; in any other process nothing happens.
		if (getApplicationInfo().packageName.equals(App.getCurProcessName(getApplicationContext()))) {

			// Only onSuccess adds the list; an incorrect token or an error leaves the screen
			// without it.
			RongIM.connect(token, new RongIMClient.ConnectCallback() {

				@Override
				public void onTokenIncorrect() {
				}

				@Override
				public void onSuccess(String s) {
					enterFragment();
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_header_left_entry:
			back();
			break;
		case R.id.iv_header_right_entry:
			// initPopView must come first, because showSelectPop uses mSetPopView without a null
			// check.
			initPopView();
			showSelectPop();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/** 实例化PopupWindow */
	public void initPopView() {
		if (mSetPopView == null) {
			mSetPopView = new PopupWindow(this);
			// Giving the popup a background drawable lets the focusable popup handle the back key
			// and dismiss itself.
			mSetPopView.setBackgroundDrawable(new BitmapDrawable());
			mSetPopView.setFocusable(true);
			mSetPopView.setTouchable(true);
			mSetPopView.setOutsideTouchable(false);
			mSetPopView.setOnDismissListener(new poponDismissListener());
			mSetPopView.setWidth(LayoutParams.MATCH_PARENT);
			mSetPopView.setHeight(LayoutParams.WRAP_CONTENT);
			mSetPopView.setAnimationStyle(R.style.bottomStyle);
		}
	}
	
	public void showSelectPop() {
		mMask.setVisibility(View.VISIBLE);
		// Hides the soft keyboard so it does not sit over the bottom popup.
		InputMethodUtil.hiddenInput(this, mTitleTv);
		View mainView = LayoutInflater.from(this).inflate(
				R.layout.alert_conversion_pop_menu_layout, null);
		Button btnProfile = (Button)mainView.findViewById(R.id.btn_conversion_profile);
		btnProfile.setText("全部标记为已读");
		btnProfile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				markMsgRead();
				mSetPopView.dismiss();

			}
		});
		
		// The popup layout is shared, so the delete action is hidden on this screen.
		mainView.findViewById(R.id.btn_conversion_del).setVisibility(View.GONE);
		
		Button btnCancle = (Button)mainView.findViewById(R.id.btn_cancel);
		btnCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mSetPopView.dismiss();
			}
		});
		
		mSetPopView.setContentView(mainView);
		// 设置view在PopupWindow中显示的位置
		mSetPopView.showAtLocation(mMainView, Gravity.BOTTOM, 0, 0);
		mSetPopView.update();
	}
	
	/**
	 * Each dismissal path (either button, the back key) runs this listener, so it is the single
	 * place the mask is hidden.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			mMask.setVisibility(View.GONE);
		}
	}
	
	private void markMsgRead() {
		if (mConverListAdapter != null) {
			// For every adapter item, the local unread count is set to 0 and the SDK's unread
			// status for that conversation is cleared, with no callback. With an empty adapter
			// only the dismiss runs.
			int count = mConverListAdapter.getCount();
			for (int i = 0; i < count; i++) {
				UIConversation uiConver = mConverListAdapter.getItem(i);
				uiConver.setUnReadMessageCount(0);
				RongIM.getInstance().clearMessagesUnreadStatus(
						uiConver.getConversationType(),
						uiConver.getConversationTargetId(), null);
			}
			mSetPopView.dismiss();
		}
	}
	
	private void back() {
		// Reports RESULT_OK to the caller whether the user used the header back entry or the back
		// key.
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Broadcast on destroy so that other screens listening for this action can refresh their
		// unread indicator.
		Intent msgIntent = new Intent("br_refresh_red_dot");
		RuntimeContext.getApplication().sendBroadcast(msgIntent);
	}
}
