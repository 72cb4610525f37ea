package com.welnora.beautify;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.mirovio.lib.RuntimeContext;
import com.tencent.map.geolocation.TencentLocationManager;
import com.welnora.beautify.activity.BaseActivity;
import com.welnora.beautify.activity.SplashActivity;
import com.welnora.beautify.share.ShareHelper;
import com.welnora.beautify.utils.WechatShareManager;
import com.welnora.beautify.websocket.WebsocketHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host of the app under Robolectric: starts the stub server, starts each activity that
 * the app asks for, finishes those that finish, and lets the main looper and the app's threads run.
 */
public class AppDriver {

	public static StubServer server;
	/** The activities of earlier tests, which are never destroyed. */
	private static final List<Activity> earlier = new ArrayList<>();
	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

	/**
	 * A test starts with no push client left by the test before it (the client is a static singleton),
	 * nor a WeChat share helper made with that test's context (static singletons too), nor a location
	 * listener of that test's home screen still waiting for its fix (its report would be sent in this test).
	 * An earlier test's activity runs nothing more on the main thread: the home screen's location alarm
	 * goes off 3 s after it opens, and its report, sent with this test's session, could sign this test out.
	 */
	public AppDriver() {
		HandlerThread gone = new HandlerThread("earlier test");
		gone.start();
		Handler nowhere = new Handler(gone.getLooper());
		gone.quit();
		for (Activity a : earlier) ReflectionHelpers.setField(a, "mHandler", nowhere);
		earlier.clear();
		if (WebsocketHelper.mWebsocketHelper != null) WebsocketHelper.mWebsocketHelper.disconnect();
		ReflectionHelpers.setStaticField(ShareHelper.class, "mShareHelper", null);
		ReflectionHelpers.setStaticField(WechatShareManager.class, "mInstance", null);
		TencentLocationManager location = ReflectionHelpers.getStaticField(TencentLocationManager.class, "sInstance");
		if (location != null) ((Set<?>) ReflectionHelpers.getField(location, "mListeners")).clear();
	}
	private boolean home;

	public static StubServer server() throws java.io.IOException {
		if (server == null) {
			server = StubServer.start(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.server_port),
					RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.push_port));
			// a quiet home: the server proposes no auto-match unless a test turns it on
			server.setSetting("automatch_prompt", "0");
		}
		return server;
	}

	/** The user's session kept as the app keeps it after a login, past the first-run guide. */
	public static void signIn(Peer p) {
		RuntimeContext.getSharedPreferences().edit().putBoolean("string_need_guide2", false).putString("string_user_id", p.uid)
				.putString("string_session_id", p.session).putString("string_csrf", p.csrf).commit();
	}

	/** Starts SplashActivity as the launcher does, or as a link with data does. */
	public void launchSplash(android.net.Uri data) {
		Intent i = data == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER) : new Intent(Intent.ACTION_VIEW, data);
		launch(i.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
			controllers.add(c);
			earlier.add(c.get());
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the app for about ms milliseconds of its own clock, following the activities it starts. */
	public Activity run(long ms) {
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (next.getComponent() == null && next.getData() != null) {
					android.content.pm.ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
					if (ri != null) next.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
				}
				if (home && next.hasCategory(Intent.CATEGORY_LAUNCHER)) {
					// the launcher's intent brings the app's task back to the front
					controllers.get(controllers.size() - 1).restart().resume();
					home = false;
				} else if (next.getComponent() != null) launch(next);
			}
			for (ActivityController<? extends Activity> c : new ArrayList<>(controllers)) {
				if (c.get().isFinishing()) {
					controllers.remove(c);
					// an activity finishing in the background is only destroyed
					if (!(Boolean) ReflectionHelpers.getField(c.get(), "mStopped")) c.pause().stop();
					c.destroy();
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return top();
			}
		}
		return top();
	}

	/** The user leaves the app (home key): the top activity pauses and stops. */
	public void home() {
		controllers.get(controllers.size() - 1).pause().stop();
		home = true;
	}

	/** Runs the app until cond holds; fails after about 10 s of its clock. */
	public void until(String what, BooleanSupplier cond) {
		for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) run(100);
		assertTrue(what, cond.getAsBoolean());
	}

	/** The fragment on top of the activity's navigator; null where it has none. */
	public static Fragment topFragment(Activity a) {
		return a instanceof BaseActivity && ((BaseActivity) a).mNavigator != null ? ((BaseActivity) a).mNavigator.getTopFragment() : null;
	}

	public Activity top() {
		return controllers.isEmpty() ? null : controllers.get(controllers.size() - 1).get();
	}

	/** The activity, its fragments and the texts that are visible on it. */
	public static String describe(Activity a) {
		StringBuilder sb = new StringBuilder(a.getClass().getSimpleName());
		if (a instanceof FragmentActivity) {
			for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
				if (f != null && f.isVisible()) sb.append(" > ").append(f.getClass().getSimpleName());
			}
		}
		List<String> texts = new ArrayList<>();
		collectTexts(a.getWindow().getDecorView(), texts);
		return sb.append(" ").append(texts).toString();
	}

	private static void collectTexts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof WebView && ((WebView) v).getUrl() != null) out.add("page " + ((WebView) v).getUrl());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** Draws the window as it is laid out (the size the screen gave it) into a PNG. */
	public static void screenshot(Activity a, String path) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
