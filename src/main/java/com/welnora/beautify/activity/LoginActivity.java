/*
 * Runs the sign-in flow through FragmentNavigator. The first screen is login, unless the
 * "fragmentName" extra asks for "profile_edit". getFragment builds a LoginFragment by default and
 * replaces it for "guide", "bind" and "profile_edit", so "login" and any unknown name both give
 * the login screen. Activity results go to the top fragment.
 */
package com.welnora.beautify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.mirovio.skeleton.controller.FragmentController;
import com.mirovio.skeleton.controller.FragmentNavigator;
import com.welnora.beautify.R;
import com.welnora.beautify.fragment.BindPhoneFragment;
import com.welnora.beautify.fragment.GuideFragment;
import com.welnora.beautify.fragment.LoginFragment;
import com.welnora.beautify.fragment.ProfileLoginEditFragment;

import roboguice.inject.ContentView;

@ContentView(R.layout.no_tabs_frame)
public class LoginActivity extends BaseActivity implements FragmentController {
	public static String TAG = "LoginActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTag = TAG;
		mNavigator = new FragmentNavigator(this);
		// getStringExtra returns null when the extra is missing, which selects the login path.
		if (getIntent().getStringExtra("fragmentName") != null) {
			if (getIntent().getStringExtra("fragmentName").equals("profile_edit")) {
				mNavigator.navigateTo("profile_edit");
			}
		} else {
			mNavigator.navigateTo("login");
		}
	}

	@Override
	public FragmentActivity getActivity() {
		return this;
	}

	@Override
	public Fragment getFragment(String fragmentName) {

		// The default covers "login" itself, since no branch below tests for it.
		Fragment fragment = new LoginFragment();
		if (fragmentName.equals("guide")) {
			fragment = new GuideFragment();
		} else if (fragmentName.equals("bind")) {
			fragment = new BindPhoneFragment();
		} else if(fragmentName.equals("profile_edit")){
			fragment = new ProfileLoginEditFragment();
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
		// Forwards results to the fragment on top, for screens such as login or profile edit that
		// start other activities.
		mNavigator.getTopFragment().onActivityResult(requestCode, resultCode, data);
	}

}
