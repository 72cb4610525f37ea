package com.welnora.beautify;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mirovio.lib.RuntimeContext;
import com.welnora.beautify.activity.MainActivity;
import com.welnora.beautify.activity.RecordVideoActivity;
import com.welnora.beautify.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyVideoJobsTest {

	final AppDriver driver = new AppDriver();
	Peer me;

	/** Logs a user in, stores the session and runs the launch to the home deck. */
	static Activity home(AppDriver driver, Peer me) throws Exception {
		RuntimeContext.getSharedPreferences().edit().putBoolean("string_need_guide2", false)
				.putString("string_user_id", me.uid).putString("string_session_id", me.session)
				.putString("string_csrf", me.csrf).commit();
		driver.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
		Activity top = driver.run(4000);
		assertTrue(AppDriver.describe(top), top instanceof MainActivity);
		return top;
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue(a.getResources().getResourceEntryName(id) + " " + AppDriver.describe(a), v != null && v.performClick());
	}

	@Test
	public void recordAndUploadIntroVideo() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		me = Peer.login(AppDriver.server(), "13900016001", "Rec");
		Activity a = home(driver, me);
		click(a, R.id.btn_me);
		a = driver.run(1500);
		assertTrue(AppDriver.describe(a), a instanceof RecordVideoActivity);
		System.out.println(AppDriver.describe(a));
		click(a, R.id.card_btn_center);
		assertTrue(App.isRecording());
		long end = System.currentTimeMillis() + 15000;
		while (a.findViewById(R.id.rl_video_choose).getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) driver.run(500);
		File f = new File(App.RecordSavePath);
		assertTrue(f.getPath(), f.length() > 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_video_choose).getVisibility());
		System.out.println("LEN " + f.length());
		click(a, R.id.btn_video_commit);
		for (int i = 0; i < 20 && AppDriver.server.videos(Integer.parseInt(me.uid)).isEmpty(); i++) a = driver.run(500);
		System.out.println(AppDriver.describe(a) + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> videos = AppDriver.server.videos(Integer.parseInt(me.uid));
		assertEquals(1, videos.size());
		Map<String, Object> user = AppDriver.server.user(Integer.parseInt(me.uid));
		assertEquals(videos.get(0).get("video_url"), user.get("video_url"));
	}
}
