/*
 * Edits the nickname through the static ProfileEditFragment.CHANGE_NICK. That field fills the edit
 * box when the view is created, and Save writes the trimmed text back before navigating back
 * through the host ProfileActivity's navigator. The left header entry goes back without writing
 * anything. A text watcher shows the clear button only while there is text, and enables Save only
 * while the trimmed text is non-empty.
 */
package com.welnora.beautify.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mirovio.lib.util.InputMethodUtil;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.welnora.beautify.R;
import com.welnora.beautify.activity.ProfileActivity;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * 修改昵称：保存时写入ProfileEditFragment.CHANGE_NICK并返回，返回键不做修改
 */
public class ProfileNickEditFragment extends RoboFragment implements View.OnClickListener {

	public Activity mActivity;

	@InjectView(R.id.tv_header_left_entry)
	private TextView mTitleLeftEntry;

	@InjectView(R.id.tv_header_title)
	private TextView mTitleTv;

	@InjectView(R.id.tv_header_right_entry)
	private TextView mTitleRightEntry;

	@InjectView(R.id.et_profile_nick)
	private EmojiconEditText mEtNick;

	@InjectView(R.id.bt_clear_nick)
	private Button mBtnClear;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frament_profile_nick_edit, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mTitleTv.setText("昵称");
		mTitleRightEntry.setText(R.string.label_save);
		mTitleRightEntry.setVisibility(View.VISIBLE);
		mTitleLeftEntry.setOnClickListener(this);
		mTitleRightEntry.setOnClickListener(this);
		mBtnClear.setOnClickListener(this);
		// Save and clear are offered only while there is text.
		mEtNick.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Visibility uses the raw length but Save uses the trimmed length, so "   " shows
				// the clear button while Save stays disabled.
				mBtnClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				mTitleRightEntry.setEnabled(s.toString().trim().length() > 0);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Runs after the watcher is added, so the starting text immediately sets the clear button
		// and the Save state.
		mEtNick.setText(ProfileEditFragment.CHANGE_NICK);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		InputMethodUtil.hiddenInput(mActivity, mTitleTv);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_header_right_entry:
			// Save is enabled only for non-blank text, so the stored nickname is never empty when
			// written from here.
			ProfileEditFragment.CHANGE_NICK = mEtNick.getText().toString().trim();
			((ProfileActivity) mActivity).mNavigator.goBack();
			break;
		case R.id.tv_header_left_entry:
			((ProfileActivity) mActivity).mNavigator.goBack();
			break;
		case R.id.bt_clear_nick:
			// Clearing fires the watcher, which hides this button and disables Save.
			mEtNick.setText("");
			break;
		default:
			break;
		}
	}
}
