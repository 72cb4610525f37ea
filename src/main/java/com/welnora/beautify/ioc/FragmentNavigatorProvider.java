/*
 * Supplies the FragmentNavigator held by the injected Activity, which must implement
 * FragmentNavigator.FragmentNavigatorGetter.
 */
package com.welnora.beautify.ioc;

import android.app.Activity;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.mirovio.skeleton.controller.FragmentNavigator;

public class FragmentNavigatorProvider implements Provider<FragmentNavigator> {

    @Inject
    protected Activity activity;

    @Override
    public FragmentNavigator get() {
        // Any other Activity type makes this cast throw ClassCastException.
        return ((FragmentNavigator.FragmentNavigatorGetter)activity).getFragmentNavigator();
    }
}
