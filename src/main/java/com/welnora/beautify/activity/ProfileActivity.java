/*
 * Hosts the profile editing screens through FragmentNavigator. onCreate asks for "profile", which
 * matches no branch in getFragment and so gets the default ProfileEditFragment. Names for label
 * adding, nickname editing and tag editing map to their own fragments, and results from started
 * activities go to the fragment on top.
 */
package com.welnora.beautify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.mirovio.skeleton.controller.FragmentController;
import com.mirovio.skeleton.controller.FragmentNavigator;
import com.welnora.beautify.R;
import com.welnora.beautify.fragment.ProfileEditFragment;
import com.welnora.beautify.fragment.ProfileNickEditFragment;
import com.welnora.beautify.fragment.ProfileTagEditFragment;
import com.welnora.beautify.fragment.TagSelectFragment;

import roboguice.inject.ContentView;

@ContentView(R.layout.no_tabs_frame)
public class ProfileActivity extends BaseActivity implements FragmentController {
	public static String TAG = "ProfileActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTag = TAG;
		mNavigator = new FragmentNavigator(this);
		// "profile" falls through every comparison below and gets the default edit fragment.
		mNavigator.navigateTo("profile");
	}

	@Override
	public FragmentActivity getActivity() {
		return this;
	}

	@Override
	public Fragment getFragment(String fragmentName) {

		// The default also covers "profile" and any other unmatched name.
		Fragment fragment = new ProfileEditFragment();
		if (fragmentName.equals("profile_edit")) {
			fragment = new ProfileEditFragment();
		} else if (fragmentName.equals("profile_edit_label_add")) {
			fragment = new TagSelectFragment();
		}else if (fragmentName.equals("profile_nick_edit")) {
			fragment = new ProfileNickEditFragment();
		}else if (fragmentName.equals("profile_tag_edit")) {
			fragment = new ProfileTagEditFragment();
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
		// Lets the top fragment receive results, for example from pickers started while editing
		// the profile.
		mNavigator.getTopFragment().onActivityResult(requestCode, resultCode, data);
	}

}
