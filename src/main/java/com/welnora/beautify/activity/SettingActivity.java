/*
 * Hosts the settings screens through FragmentNavigator. The first screen is the filtered-user list
 * when the extras carry fragmentName "name_filter_user", and the main settings screen otherwise.
 * getFragment maps "setting", "bind", "bind_info" and "name_filter_user" to their fragments and
 * defaults to SettingFragment.
 */
package com.welnora.beautify.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.mirovio.skeleton.controller.FragmentController;
import com.mirovio.skeleton.controller.FragmentNavigator;
import com.welnora.beautify.R;
import com.welnora.beautify.fragment.BindPhoneFragment;
import com.welnora.beautify.fragment.FilterUserFragment;
import com.welnora.beautify.fragment.PhoneBindInfoFragment;
import com.welnora.beautify.fragment.SettingFragment;

import roboguice.inject.ContentView;

@ContentView(R.layout.no_tabs_frame)
public class SettingActivity extends BaseActivity implements
		FragmentController {
	public static String TAG = "SettingActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTag = TAG;
		mNavigator = new FragmentNavigator(this);
		Bundle bundle = getIntent().getExtras();
		String fragmentName = null;
		// getExtras is null when the activity is started without extras, which falls through to
		// "setting".
		if (bundle != null) {
			fragmentName = bundle.getString("fragmentName");
		}
		// Any value other than "name_filter_user", null included, opens the main settings screen.
		mNavigator.navigateTo(fragmentName != null && fragmentName.equals("name_filter_user") ? "name_filter_user" : "setting");
	}

	@Override
	public FragmentActivity getActivity() {
		return this;
	}

	@Override
	public Fragment getFragment(String fragmentName) {

		// The default settings fragment also covers unknown names.
		Fragment fragment = new SettingFragment();
		if (fragmentName.equals("setting")) {
			fragment = new SettingFragment();
		} else if (fragmentName.equals("bind")) {
			fragment = new BindPhoneFragment();
		} else if (fragmentName.equals("bind_info")) {
			fragment = new PhoneBindInfoFragment();
		} else if (fragmentName.equals("name_filter_user")) {
			fragment = new FilterUserFragment();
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

}
