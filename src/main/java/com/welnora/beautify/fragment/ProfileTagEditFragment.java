/*
 * Lets the user type a custom tag and hands it to TagSelectFragment through the static CHANG_TAG
 * field, then navigates back through the host ProfileActivity's navigator. The left header entry
 * goes back without writing. The commit button is always enabled, and the blank check runs only
 * when it is tapped.
 */
package com.welnora.beautify.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mirovio.lib.util.InputMethodUtil;
import com.welnora.beautify.R;
import com.welnora.beautify.activity.ProfileActivity;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * 自定义标签：提交时写入TagSelectFragment.CHANG_TAG并返回
 */
public class ProfileTagEditFragment extends RoboFragment implements View.OnClickListener {

	public Activity mActivity;

	@InjectView(R.id.tv_header_title)
	private TextView mTitleTv;

	@InjectView(R.id.tv_header_left_entry)
	private TextView mTitleLeftEntry;

	@InjectView(R.id.et_profile_tag_add)
	private EditText mTagAddEt;

	@InjectView(R.id.btn_profile_tag_add)
	private Button mTagAddCommitBtn;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frament_profile_tag_edit, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mTitleTv.setText("自定义标签");
		mTitleLeftEntry.setOnClickListener(this);
		mTagAddCommitBtn.setOnClickListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		InputMethodUtil.hiddenInput(mActivity, mTitleTv);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_profile_tag_add:
			// Surrounding spaces are dropped, so " a " is handed over as "a".
			String tag = mTagAddEt.getText().toString().trim();
			// An empty tag is not added.
			if (tag.length() == 0) {
				// Returns without navigating, so the screen stays open and nothing is written.
				return;
			}
			TagSelectFragment.CHANG_TAG = tag;
			((ProfileActivity) mActivity).mNavigator.goBack();
			break;
		case R.id.tv_header_left_entry:
			((ProfileActivity) mActivity).mNavigator.goBack();
			break;
		default:
			break;
		}
	}
}
