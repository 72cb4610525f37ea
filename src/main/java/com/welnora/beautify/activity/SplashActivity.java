/*
 * Acts as the launch screen. It stores the "userid" query parameter of the launch URI in shared
 * preferences under "external_id". It then asks its FragmentNavigator to show either the guide or
 * the splash fragment, and forwards the intent extras as arguments. The navigator calls back into
 * getFragment to build each fragment from its name, so mNavigator must be created before
 * navigateTo is called.
 */
package com.welnora.beautify.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.mirovio.lib.RuntimeContext;
import com.mirovio.skeleton.controller.FragmentController;
import com.mirovio.skeleton.controller.FragmentNavigator;
import com.welnora.beautify.R;
import com.welnora.beautify.fragment.GuideFragment;
import com.welnora.beautify.fragment.SplashFragment;

import roboguice.inject.ContentView;

@ContentView(R.layout.no_tabs_frame)
public class SplashActivity extends BaseActivity implements FragmentController {

	public static String TAG = "SplashActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTag = TAG;
		mNavigator = new FragmentNavigator(this);

		// Remember the external user id passed through the launch URI, or clear it
		if (getIntent() != null && getIntent().getData() != null) {
			// If the URI has no userid parameter, getQueryParameter returns null, and that null is
			// what gets passed to putString.
			String userid = getIntent().getData().getQueryParameter("userid");
			RuntimeContext.getSharedPreferences().edit()
					.putString("external_id", userid).commit();
		} else {
			RuntimeContext.getSharedPreferences().edit()
					.putString("external_id", "").commit();
		}

		// Only the exact extra "guide" leads to GuideFragment; a missing or different fragmentName
		// falls through to "splash".
		if (getIntent() != null
				&& getIntent().getStringExtra("fragmentName") != null
				&& "guide".equals(getIntent().getStringExtra(
						"fragmentName")))
			mNavigator.navigateTo("guide", getIntent()
					.getExtras());
		else
			mNavigator.navigateTo("splash", getIntent()
					.getExtras());
		
		tintManager.setStatusBarTintResource(R.color.transparent);

		super.onAttachedToWindow();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public FragmentActivity getActivity() {
		return this;
	}

	@Override
	public Fragment getFragment(String fragmentName) {
		// Any name other than "guide" yields a SplashFragment, so an unexpected name still
		// produces a fragment.
		Fragment frag = new SplashFragment();
		if (fragmentName.equals("guide")) {
			frag = new GuideFragment();
		}
		return frag;
	}

	@Override
	public boolean onFragmentWillShow(String name, Fragment frag, Bundle args) {
		return false;
	}

	@Override
	public void onFragmentShown(String name, Fragment frag) {
	}

	@Override
	public void onGoBack(String name, int breadcrumbIndex) {
	}

}
