/*
 * Ties each navigateTo to a FragmentManager replace plus a breadcrumb entry, and each goBack to a
 * back-stack pop plus removal. The breadcrumbs track only moves made through this class. The
 * controller supplies the fragments and may veto a show, and it is told after each show and each
 * back move. Each fragment's tag is the name given to replace.
 */
package com.mirovio.skeleton.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.mirovio.skeleton.R;

import java.util.ArrayList;

/**
 * Shows the controller's fragments one at a time in R.id.fragment_container and keeps the
 * breadcrumbs. The first fragment is the root: it is not on the FragmentManager back stack, and
 * goBack returns false there.
 */
public class FragmentNavigator {

    public interface FragmentNavigatorGetter {
        FragmentNavigator getFragmentNavigator();
    }

    private final FragmentController mController;
    /**
     * Fragments in the order shown: the last one is on top and index 0 is the root.
     */
    private final ArrayList<Fragment> mBreadcrumbs = new ArrayList<>();

    public FragmentNavigator(FragmentController controller) {
        mController = controller;
    }

    public void navigateTo(String fragmentName) {
        navigateTo(fragmentName, null);
    }

    /**
     * The arguments, when given, replace the fragment's own.
     */
    public void navigateTo(String fragmentName, Bundle bundle) {
        Fragment fragment = mController.getFragment(fragmentName);
        if (fragment == null) {
            return;
        }
        if (bundle != null) {
            // Set before the veto check, so onFragmentWillShow sees the arguments already
            // attached.
            fragment.setArguments(bundle);
        }
        if (mController.onFragmentWillShow(fragmentName, fragment, bundle)) {
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, fragmentName);
        // Only non-root fragments are pushed under fragmentName, so popping never empties the
        // container.
        if (!mBreadcrumbs.isEmpty()) {
            ft.addToBackStack(fragmentName);
        }
        // commit is asynchronous, so the breadcrumb and the callback update before the transaction
        // has actually run.
        ft.commit();
        mBreadcrumbs.add(fragment);
        mController.onFragmentShown(fragmentName, fragment);
    }

    public boolean goBack() {
        if (mBreadcrumbs.size() <= 1) {
            return false;
        }
        // Asynchronously undoes the most recent replace.
        getFragmentManager().popBackStack();
        mBreadcrumbs.remove(mBreadcrumbs.size() - 1);
        // getTag is the name passed to replace. The index is the new top's position, e.g. 0 after
        // returning to the root.
        mController.onGoBack(getTopFragment().getTag(), mBreadcrumbs.size() - 1);
        return true;
    }

    public Fragment getTopFragment() {
        return mBreadcrumbs.isEmpty() ? null : mBreadcrumbs.get(mBreadcrumbs.size() - 1);
    }

    private FragmentManager getFragmentManager() {
        return mController.getActivity().getSupportFragmentManager();
    }
}
