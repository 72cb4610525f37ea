/*
 * Inflates every layout resource listed as a public field of R.layout inside a Robolectric-built
 * FragmentActivity, with each view class the layout names. Failures are collected rather than
 * thrown, so one run reports every broken layout at once.
 */
package com.welnora.beautify;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.mirovio.lib.RuntimeContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Every layout inflates in an activity, with the view classes it names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsInflateTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		// RuntimeContext is set up before the activity is built, so views that read it while
		// inflating find it ready.
		RuntimeContext.init(RuntimeEnvironment.getApplication());
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		LayoutInflater inflater = activity.getLayoutInflater();
		List<String> failed = new ArrayList<String>();
		for (Field f : R.layout.class.getFields()) {
			try {
				// Each layout gets a fresh FrameLayout parent and is attached to it, so layout
				// parameters that need a parent resolve as they would on screen.
				inflater.inflate(f.getInt(null), new FrameLayout(activity), true);
			} catch (Throwable e) {
				// The loop walks down to the innermost cause, which usually names the view class
				// or attribute that failed rather than a generic inflate wrapper.
				Throwable cause = e;
				while (cause.getCause() != null) cause = cause.getCause();
				failed.add(f.getName() + ": " + cause);
			}
		}
		assertTrue("layouts that do not inflate:\n" + String.join("\n", failed), failed.isEmpty());
	}
}
