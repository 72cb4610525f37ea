/*
 * Records video through FragmentNavigator, starting on the recording screen. getFragment returns a
 * VideoManagerFragment for "record_video_man_frg" and a RecordVideoFragment for any other name.
 */
package com.welnora.beautify.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.mirovio.skeleton.controller.FragmentController;
import com.mirovio.skeleton.controller.FragmentNavigator;
import com.welnora.beautify.R;
import com.welnora.beautify.fragment.RecordVideoFragment;
import com.welnora.beautify.fragment.VideoManagerFragment;

import roboguice.inject.ContentView;

@ContentView(R.layout.no_tabs_frame)
public class RecordVideoActivity extends BaseActivity implements FragmentController{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag is the simple class name, "RecordVideoActivity".
        mTag = getClass().getSimpleName();
        mNavigator = new FragmentNavigator(this);
    	mNavigator.navigateTo("record_video_frg");
    }

	@Override
	public FragmentActivity getActivity() {
		return this;
	}

	@Override
	public Fragment getFragment(String fragmentName) {
		// Calling equals on the constant keeps a null name from throwing; a null name gives the
		// recording fragment.
		return "record_video_man_frg".equals(fragmentName) ? new VideoManagerFragment() : new RecordVideoFragment();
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
