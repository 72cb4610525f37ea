/*
 * Shows a person's detail page, started from the two static helpers or directly. Each helper
 * launches from the application context with a SelectPersonInfo under "push_msg", and
 * startDetailActivityToData also adds a "to_data" extra. onCreate copies both extras into the
 * "detail" fragment's arguments. getFragment maps "detail" and "live" to new fragments.
 */
package com.welnora.beautify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.mirovio.lib.RuntimeContext;
import com.mirovio.skeleton.controller.FragmentController;
import com.mirovio.skeleton.controller.FragmentNavigator;
import com.welnora.beautify.R;
import com.welnora.beautify.fragment.DetailFragment;
import com.welnora.beautify.fragment.LiveFragment;
import com.welnora.beautify.model.SelectPersonInfo;

import roboguice.inject.ContentView;

@ContentView(R.layout.no_tabs_frame)
public class DetailActivity extends BaseActivity implements FragmentController {
	public static String TAG = "DetailActivity";

	public static void startDetailActivity(SelectPersonInfo selectPersonInfo) {
		Intent intent = new Intent();
		intent.setClass(RuntimeContext.getApplication(), DetailActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context,
		// not from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("push_msg", selectPersonInfo);
		RuntimeContext.getApplication().startActivity(intent);
	}

	public static void startDetailActivityToData(SelectPersonInfo selectPersonInfo) {
		Intent intent = new Intent();
		intent.setClass(RuntimeContext.getApplication(), DetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("push_msg", selectPersonInfo);
		// The extra's value equals its key; in startDetailActivity it is absent, so onCreate reads
		// null for it.
		intent.putExtra("to_data", "to_data");
		RuntimeContext.getApplication().startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavigator = new FragmentNavigator(this);
		if (getIntent().getParcelableExtra("push_msg") != null) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("push_msg",
					getIntent().getParcelableExtra("push_msg"));
			// Stored even when null, so the fragment always finds the "to_data" key in its
			// arguments.
			bundle.putString("to_data", getIntent().getStringExtra("to_data"));
			mNavigator.navigateTo("detail", bundle);
		} else {
			// Without a "push_msg" extra the detail fragment gets no arguments at all.
			mNavigator.navigateTo("detail");
		}
	}

	@Override
	public FragmentActivity getActivity() {
		return this;
	}

	@Override
	public Fragment getFragment(String fragmentName) {

		Fragment fragment = null;
		if (fragmentName.equals("detail")) {
			fragment = new DetailFragment();
		}
		if (fragmentName.equals("live")) {
			fragment = new LiveFragment();
		}
		// Any name other than "detail" or "live" returns null.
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
