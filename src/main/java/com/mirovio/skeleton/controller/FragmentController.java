package com.mirovio.skeleton.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * The activity side of a FragmentNavigator: it makes the fragments and hears of each move.
 */
public interface FragmentController {

    FragmentActivity getActivity();

    /**
     * A new fragment for the name, or null to show nothing.
     */
    Fragment getFragment(String fragmentName);

    /**
     * Returning true stops the fragment from being shown.
     */
    boolean onFragmentWillShow(String fragmentName, Fragment fragment, Bundle bundle);

    void onFragmentShown(String fragmentName, Fragment fragment);

    /**
     * Called after goBack with the fragment now on top and its index in the breadcrumbs.
     */
    void onGoBack(String fragmentName, int breadcrumbIndex);
}
