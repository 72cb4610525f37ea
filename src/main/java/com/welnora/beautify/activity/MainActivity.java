/*
 * Entry screen that opens the video selection view with the launching intent's extras, then
 * enables the push agent. getFragment defaults to VideoSelectFragment and switches only for "live"
 * and "guide", and results from started activities are passed to the fragment on top.
 */
package com.welnora.beautify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.mirovio.skeleton.controller.FragmentController;
import com.mirovio.skeleton.controller.FragmentNavigator;
import com.welnora.beautify.R;
import com.welnora.beautify.fragment.GuideFragment;
import com.welnora.beautify.fragment.LiveFragment;
import com.welnora.beautify.fragment.VideoSelectFragment;
import com.welnora.beautify.umeng.UmengHelper;

import roboguice.inject.ContentView;

@ContentView(R.layout.no_tabs_frame)
public class MainActivity extends BaseActivity implements FragmentController {
	public static String TAG = "MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTag = TAG;
		mNavigator = new FragmentNavigator(this);
		// Extras are forwarded unchanged; they may be null when the activity is launched without
		// any.
		mNavigator.navigateTo("video_select", getIntent().getExtras());
		// Enabled after the first navigation, so the selection screen is requested before the push
		// setup runs.
		UmengHelper.getInstance().enableUmengPushAgent(this);
	}

	@Override
	public FragmentActivity getActivity() {
		return this;
	}

	@Override
	public Fragment getFragment(String fragmentName) {

		// Covers "video_select" and any unmatched name.
		Fragment fragment = new VideoSelectFragment();
		if (fragmentName.equals("live")) {
			fragment = new LiveFragment();
		} else if (fragmentName.equals("guide")) {
			fragment = new GuideFragment();
		}
		return fragment;
	}

	@Override
	public boolean onFragmentWillShow(String fragmentName, Fragment fragment,
			Bundle bundle) {
		return false;
	}

	@Override
	public void onFragmentShown(String fragmentName, Fragment fragment) {

	}

	@Override
	public void onGoBack(String fragmentName, int count) {

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mNavigator.getTopFragment().onActivityResult(requestCode, resultCode, data);
	}

}
