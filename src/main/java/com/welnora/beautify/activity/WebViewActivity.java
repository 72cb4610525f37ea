/*
 * Hosts web-related screens through a FragmentNavigator. At creation it always opens the "webview"
 * fragment with the launch extras. getFragment maps the names the navigator asks for onto fragment
 * classes, with WebViewFragment as the fallback. Activity results are passed on to whichever
 * fragment the navigator reports on top.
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
import com.welnora.beautify.fragment.SettingFragment;
import com.welnora.beautify.fragment.WebViewFragment;

import roboguice.inject.ContentView;

@ContentView(R.layout.no_tabs_frame)
public class WebViewActivity extends BaseActivity implements FragmentController {
    
	public static String TAG = "WebViewActivity";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTag = TAG;
        // getExtras returns null when the intent carries no extras, and in that case the fragment
        // receives null arguments.
        Bundle args = getIntent().getExtras();
        // Created here because both navigateTo below and onActivityResult dereference mNavigator.
        mNavigator = new FragmentNavigator(this);
        mNavigator.navigateTo("webview", args);
    }
    
	@Override
	public FragmentActivity getActivity() {
		return this;
	}

	@Override
	public Fragment getFragment(String name) {
		// The default is built first, so any name other than "setting" or "bind" gets a
		// WebViewFragment, the same class the "webview" branch creates.
		Fragment frag = new WebViewFragment();
		if(name.equals("setting")){
			frag = new SettingFragment();
		}else if (name.equals("bind")){
			frag = new BindPhoneFragment();
		}else if (name.equals("webview")){
			frag = new WebViewFragment();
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
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Fragments that start activities only see the result through this forward, because the
		// activity receives it first.
		mNavigator.getTopFragment().onActivityResult(requestCode, resultCode, data);
	}
	
}
