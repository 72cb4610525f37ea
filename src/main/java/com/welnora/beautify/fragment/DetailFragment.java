/*
 * Shows one person's card from the "push_msg" argument and lets the user open a live session or a
 * private chat with them. onAttach stores the host activity, which must be a DetailActivity
 * because openLiveFragment casts it to reach its navigator. onViewCreated reads the arguments,
 * builds the permission checker and calls initView, which wires the card callbacks, fills and
 * starts the card, and navigates to "live" at once when the "to_data" argument equals "to_data".
 * The card's data button checks media permissions first, and if any are missing it starts
 * PermissionsActivity with request code 34 instead of navigating.
 */
package com.welnora.beautify.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirovio.lib.task.TaskManager;
import com.welnora.beautify.Interface.ICardDataClick;
import com.welnora.beautify.R;
import com.welnora.beautify.activity.DetailActivity;
import com.welnora.beautify.model.PushAnswerInviteExtra;
import com.welnora.beautify.model.SelectPersonInfo;
import com.welnora.beautify.permission.PermissionsActivity;
import com.welnora.beautify.permission.PermissionsChecker;
import com.welnora.beautify.view.CardItemView;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class DetailFragment extends RoboFragment {
	@InjectView(R.id.top_title_bar)
	private TextView backTv;
	@InjectView(R.id.card_item)
	private CardItemView mCardItemView;
	/**
	 * Set in onAttach and used for the permission checker, chat, navigation and finishing; it is
	 * null before the fragment is attached.
	 */
	public Activity mActivity;
	private PermissionsChecker mPermissionsChecker;
	/**
	 * Person shown on the card; when the argument is missing, initView does nothing and the card
	 * stays empty.
	 */
	private SelectPersonInfo extra;
	private String mToData;
    private String TAG = "DetailFragment";
	   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.customdialog_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		extra = getArguments().getParcelable("push_msg");
		mToData =  getArguments().getString("to_data");
		mPermissionsChecker = new PermissionsChecker(mActivity);
		backTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitFragment();
				}
			});
	     initView(extra);
	}
	
	private void initView(SelectPersonInfo extra){
		if(extra != null){
			mCardItemView.setClickCallBack(new ICardDataClick(){
				@Override
				public void dataClick(SelectPersonInfo info) {
					// sendInviteV2 is reached from this button only when no media permission is
					// missing.
					if (mPermissionsChecker.lacksPermissions(PermissionsActivity.MEDIA_PERMISSIONS)) {
					    Intent i = new Intent(mActivity, PermissionsActivity.class);
					    i.putExtra("com.welnora.beautify.permission.extra_permission", PermissionsActivity.MEDIA_PERMISSIONS);
					    startActivityForResult(i, 34);
					} else  {
						sendInviteV2(info);
					}
				}

				@Override
				public void messageClick(SelectPersonInfo info) {
					// Uses view_id as the target of a private conversation, and does nothing when
					// RongIM has no instance.
					if(RongIM.getInstance() != null)
						RongIM.getInstance().startConversation(mActivity, Conversation.ConversationType.PRIVATE, "" + info.view_id, "");
				}
				
			});
			mCardItemView.fillData(extra);
			mCardItemView.setFirstCard();
			mCardItemView.startPlay();
			mCardItemView.changeDataBtnStatus(extra.status);
			openLiveIfToData();
		}
	}

	/**
	 * Lets a caller open the live screen straight away by passing "to_data" as the to_data
	 * argument.
	 */
	private void openLiveIfToData() {
		if("to_data".equals(mToData)){
			sendInviteV2(extra);
		}
	}

	/**
	 * 
	 * @param selectPersonInfo  选择的选审人信息
	 */
	public void sendInviteV2(SelectPersonInfo selectPersonInfo) {
		// This path passes no invite extra, the not-outside-live flag and way-in 0, so only the
		// viewed person's id varies.
		openLiveFragment(null, false, 0, selectPersonInfo.view_id);
	}
	
	private void openLiveFragment(PushAnswerInviteExtra pushAnswerInviteExtra, boolean outLiveWay,
			int theWayIn, int viewId){
		Bundle bundle = new Bundle();
		bundle.putParcelable("argument_key_live_invite", pushAnswerInviteExtra);
		// Negative way-in values are clamped, so -1 is stored as 0.
		bundle.putInt("argument_key_way_in_live_frg", theWayIn < 0 ?  0 : theWayIn);
		bundle.putBoolean("argument_key_outlive_invite", outLiveWay);
		bundle.putInt("argument_key_live_view_id",viewId);
		((DetailActivity)mActivity).mNavigator.navigateTo("live",bundle);
	}
	/*****
	 * 退出Fragment
	 */
	private void exitFragment(){
		mActivity.finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	    // The onPageStart call here and the onPageEnd call in onPause bracket this page's visible
	    // time for the analytics agent under TAG.
	    MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onDestroyView() {
		TaskManager.cancelAll();
		super.onDestroyView();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
}
