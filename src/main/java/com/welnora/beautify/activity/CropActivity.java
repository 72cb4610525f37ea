/*
 * Hosts a single crop screen through FragmentNavigator. Every fragment name resolves to a new
 * CropFragment whose arguments are the launching intent's extras, and activity results are
 * forwarded to the top fragment.
 */
package com.welnora.beautify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.mirovio.skeleton.controller.FragmentController;
import com.mirovio.skeleton.controller.FragmentNavigator;
import com.welnora.beautify.R;
import com.welnora.beautify.fragment.CropFragment;

import roboguice.inject.ContentView;

@ContentView(R.layout.no_tabs_frame)
public class CropActivity extends BaseActivity implements FragmentController {
	public static String TAG = "CropActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTag = TAG;
		mNavigator = new FragmentNavigator(this);
		// The name only has to reach getFragment, which ignores it and always builds a
		// CropFragment.
		mNavigator.navigateTo("name_crop");
	}
	@Override
	public FragmentActivity getActivity() {
		return this;
	}

	@Override
	public Fragment getFragment(String fragmentName) {
		Fragment fragment = new CropFragment();
		Bundle bundle = getIntent().getExtras();
		// The extras bundle is passed on as it is; it is null when the activity was started
		// without extras.
		fragment.setArguments(bundle);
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
		// Forwards results so that pickers or editors started from the fragment report back to it.
		mNavigator.getTopFragment().onActivityResult(requestCode, resultCode, data);
	}
	
}
