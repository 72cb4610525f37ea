/*
 * Collects a nickname and a sex the first time the user logs in. Confirming sends both through
 * UpdateUserInfoTask. On success it updates the cached own UserInfo, connects the websocket on a
 * background thread, opens MainActivity and finishes the host. updateEnterView alone derives the
 * button state and the icon dimming from mSex and the trimmed nickname, and it runs at view
 * creation, on every text change and after each sex tap. The button is disabled while the request
 * runs and is enabled again only if it fails.
 */
package com.welnora.beautify.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirovio.lib.task.TaskException;
import com.mirovio.lib.task.TaskListener;
import com.mirovio.lib.util.InputMethodUtil;
import com.mirovio.lib.util.IntentUtil;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.welnora.beautify.R;
import com.welnora.beautify.activity.MainActivity;
import com.welnora.beautify.model.UserInfo;
import com.welnora.beautify.request.UpdateUserInfoTask;
import com.welnora.beautify.websocket.WebsocketHelper;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * 首次登录完善资料：昵称和性别，保存后进入首页
 */
public class ProfileLoginEditFragment extends RoboFragment implements View.OnClickListener {

	/**
	 * Set in onAttach and used for the input helper, for starting MainActivity and for finishing
	 * the host.
	 */
	public Activity mActivity;

	@InjectView(R.id.tv_header_left_entry)
	private TextView mTitleLeftEntry;

	@InjectView(R.id.tv_header_title)
	private TextView mTitleTv;

	@InjectView(R.id.tv_header_right_entry)
	private TextView mTitleRightEntry;

	@InjectView(R.id.et_profile_nick)
	private EmojiconEditText mEtNick;

	@InjectView(R.id.iv_profile_female)
	private ImageView mFemaleIv;

	@InjectView(R.id.iv_profile_male)
	private ImageView mMaleIv;

	@InjectView(R.id.btn_profile_enter)
	private Button mBtnEnterView;

	/**
	 * 0 until a sex is chosen, then UserInfo.FEMALE or UserInfo.MALE.
	 */
	private int mSex = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frament_profile_login_edit, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mTitleTv.setText("完善资料");
		mTitleLeftEntry.setVisibility(View.GONE);
		mTitleRightEntry.setVisibility(View.GONE);
		mFemaleIv.setImageResource(R.drawable.ic_female);
		mMaleIv.setImageResource(R.drawable.ic_male);
		mFemaleIv.setOnClickListener(this);
		mMaleIv.setOnClickListener(this);
		mBtnEnterView.setOnClickListener(this);
		mEtNick.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateEnterView();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Sets the initial state: with no sex chosen and no text, both icons sit at 0.4 alpha and
		// the button is disabled.
		updateEnterView();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		InputMethodUtil.hiddenInput(mActivity, mTitleTv);
	}

	/**
	 * 昵称和性别都填了才能进入; the sex not chosen is dimmed.
	 */
	private void updateEnterView() {
		mFemaleIv.setAlpha(mSex == UserInfo.FEMALE ? 1f : 0.4f);
		mMaleIv.setAlpha(mSex == UserInfo.MALE ? 1f : 0.4f);
		// Both parts are required; for example, MALE with a nickname of "  " trims to "", so the
		// button stays disabled.
		mBtnEnterView.setEnabled(mSex != 0 && getNick().length() > 0);
	}

	private String getNick() {
		// Trimming makes whitespace-only input count as empty, and save sends this same trimmed
		// value.
		return mEtNick.getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_profile_female:
			mSex = UserInfo.FEMALE;
			updateEnterView();
			break;
		case R.id.iv_profile_male:
			mSex = UserInfo.MALE;
			updateEnterView();
			break;
		case R.id.btn_profile_enter:
			save();
			break;
		default:
			break;
		}
	}

	private void save() {
		// Disabled until the request ends, so repeated taps send one update.
		mBtnEnterView.setEnabled(false);
		final String nick = getNick();
		// Copied into finals so the callback stores the values that were sent, even if the field
		// changes while the request runs.
		final int sex = mSex;
		new UpdateUserInfoTask(nick, sex).addFinishedListener(new TaskListener.TaskFinishedListener<Void>() {
			@Override
			public void onTaskFinished(Void result) {
				UserInfo userInfo = UserInfo.getMyUserInfo();
				userInfo.nickname = nick;
				// The int is stored as its decimal string form.
				userInfo.sex = sex + "";
				// Sex can be set only once.
				userInfo.sexlock = 1;
				userInfo.updateMyRong();
				/* 连socket */
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (WebsocketHelper.getInstance() != null) {
							WebsocketHelper.getInstance().connect();
						}
					}
				}).start();
				// Finishing right after the start means Back from MainActivity does not return to
				// this screen.
				IntentUtil.startActivityWrapper(mActivity, new Intent(mActivity, MainActivity.class));
				mActivity.finish();
			}
		}).addFailedListener(new TaskListener.TaskFailedListener() {
			@Override
			public void onTaskFailed(Object param, TaskException exception) {
				// Only failure enables the button again, because on success the host finishes.
				mBtnEnterView.setEnabled(true);
			}
		}).doRequest(ProfileLoginEditFragment.this);
	}
}
