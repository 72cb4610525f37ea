/*
 * Tests FragmentNavigator against a Robolectric host activity that acts as its FragmentController.
 * The host hands out a new Fragment for any name except "none", returns true from
 * onFragmentWillShow only for "veto", and records each onGoBack call as the name followed by the
 * breadcrumb index. The tests read the navigator's top fragment and the fragment actually held in
 * the container, after letting the main looper run pending transactions.
 */
package com.mirovio.skeleton.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.mirovio.skeleton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentNavigatorTest {

    public static class HostActivity extends FragmentActivity implements FragmentController {
        String goneBackTo;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.fragment_container);
            setContentView(container);
        }

        @Override
        public FragmentActivity getActivity() {
            return this;
        }

        @Override
        public Fragment getFragment(String name) {
            // For "none" no fragment is returned, which the second test expects to leave the
            // current top in place.
            return "none".equals(name) ? null : new Fragment();
        }

        @Override
        public boolean onFragmentWillShow(String name, Fragment fragment, Bundle bundle) {
            // The second test expects a true return here to stop the navigation to "veto".
            return "veto".equals(name);
        }

        @Override
        public void onFragmentShown(String name, Fragment fragment) {
        }

        @Override
        public void onGoBack(String name, int breadcrumbIndex) {
            goneBackTo = name + breadcrumbIndex;
        }
    }

    private Fragment shown(HostActivity activity) {
        // Fragment transactions are posted to the main looper, so it is idled before the container
        // is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void goBackReturnsToThePreviousFragmentThenStopsAtTheRoot() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        FragmentNavigator navigator = new FragmentNavigator(activity);
        assertNull(navigator.getTopFragment());

        navigator.navigateTo("root");
        Fragment root = navigator.getTopFragment();
        Bundle args = new Bundle();
        navigator.navigateTo("second", args);
        assertSame(args, navigator.getTopFragment().getArguments());
        assertSame(navigator.getTopFragment(), shown(activity));
        // Only the second navigation adds a back-stack entry; the root is shown without one.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        assertTrue(navigator.goBack());
        // goBack names the fragment it returns to and its index, "root" at index 0, which the host
        // records as "root0".
        assertEquals("root0", activity.goneBackTo);
        assertSame(root, navigator.getTopFragment());
        assertSame(root, shown(activity));
        // The root was opened without a Bundle, and the one passed for "second" did not reach it.
        assertNull(root.getArguments());

        // At the root there is nothing to go back to, so goBack returns false and the root stays
        // shown.
        assertFalse(navigator.goBack());
        assertSame(root, shown(activity));
    }

    @Test
    public void aVetoOrNoFragmentLeavesTheTopAsItIs() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        FragmentNavigator navigator = new FragmentNavigator(activity);
        navigator.navigateTo("root");
        Fragment root = navigator.getTopFragment();

        navigator.navigateTo("veto");
        navigator.navigateTo("none", new Bundle());
        assertSame(root, navigator.getTopFragment());
        assertSame(root, shown(activity));
        assertFalse(navigator.goBack());
    }
}
