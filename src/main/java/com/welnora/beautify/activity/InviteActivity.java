/*
 * Opens an invite dialog screen through FragmentNavigator. A "push_msg" parcelable extra, when
 * present, is forwarded as the "dialog" fragment's arguments. getFragment builds an InviteFragment
 * for "dialog" and a LiveFragment for "live", and returns null for any other name.
 */
package com.welnora.beautify.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.mirovio.skeleton.controller.FragmentController;
import com.mirovio.skeleton.controller.FragmentNavigator;
import com.welnora.beautify.R;
import com.welnora.beautify.fragment.InviteFragment;
import com.welnora.beautify.fragment.LiveFragment;

import roboguice.inject.ContentView;

@ContentView(R.layout.no_tabs_frame)
public class InviteActivity extends BaseActivity implements FragmentController {
	public static String TAG = "InviteActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavigator = new FragmentNavigator(this);
		if (getIntent().getParcelableExtra("push_msg") != null) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("push_msg",
					getIntent().getParcelableExtra("push_msg"));
			// Only the parcelable is forwarded; other intent extras do not reach the fragment.
			mNavigator.navigateTo("dialog", bundle);
		} else {
			mNavigator.navigateTo("dialog");
		}
	}	

	@Override
	public FragmentActivity getActivity() {
		return this;
	}

	@Override
	public Fragment getFragment(String fragmentName) {

		Fragment fragment = null;
		if (fragmentName.equals("dialog")) {
			// Separate if statements: "dialog" and "live" cannot both match, so at most one branch
			// assigns the fragment.
			fragment = new InviteFragment();
		}
		if (fragmentName.equals("live")) {
			fragment = new LiveFragment();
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
