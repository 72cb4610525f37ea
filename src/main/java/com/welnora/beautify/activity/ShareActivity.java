/*
 * Shares an invitation code through FragmentNavigator. The "fragmentName" extra set to
 * "invitation" opens InvitationFragment, and any other value or none opens ShareFragment.
 * getFragment applies the same test, so each navigation name resolves the same way it was chosen.
 */
package com.welnora.beautify.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.mirovio.skeleton.controller.FragmentController;
import com.mirovio.skeleton.controller.FragmentNavigator;
import com.welnora.beautify.R;
import com.welnora.beautify.fragment.InvitationFragment;
import com.welnora.beautify.fragment.ShareFragment;

import roboguice.inject.ContentView;

/**
 * 邀请码分享Activity
 */
@ContentView(R.layout.aty_share)
public class ShareActivity extends BaseActivity implements FragmentController {

	/**
	 * Resolves to "ShareActivity" and is assigned to mTag in onCreate.
	 */
	private static String TAG = ShareActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTag = TAG;
		mNavigator = new FragmentNavigator(this);
		// null when the extra is missing, which selects the share screen.
		String fragmentName = getIntent().getStringExtra("fragmentName");
		if (fragmentName != null && fragmentName.equals("invitation")) {
			mNavigator.navigateTo("invitation");
		} else {
			mNavigator.navigateTo("share");
		}
	}

	@Override
	public FragmentActivity getActivity() {
		return this;
	}

	@Override
	public Fragment getFragment(String fragmentName) {
		// The null check keeps an unnamed request from throwing; it falls back to ShareFragment.
		return fragmentName != null && fragmentName.equals("invitation")
				? new InvitationFragment()
				: new ShareFragment();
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
