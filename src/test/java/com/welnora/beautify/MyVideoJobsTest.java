/*
 * Drives the video screen of the app end to end under Robolectric: a user signed in on the stub
 * server reaches the home deck, opens the recorder, picks stickers, records and uploads, manages
 * the uploaded videos and shares one. The assertions read both the app's views and the server's
 * stored rows. The static helpers home, click, toastSubTitle and end are shared with other test
 * classes, and end must run after each test. The home helper stores its finish time in a static
 * field that end waits on.
 */
package com.welnora.beautify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovio.lib.RuntimeContext;
import com.welnora.beautify.Event.NoDoubleClickListener;
import com.welnora.beautify.activity.MainActivity;
import com.welnora.beautify.activity.RecordVideoActivity;
import com.welnora.beautify.fragment.VideoManagerFragment;
import com.sensetime.STFilter;
import com.welnora.beautify.model.StickerItemInfo;
import com.welnora.beautify.model.UserInfo;
import com.welnora.beautify.request.VideoUploadTask;
import com.welnora.beautify.view.VideoManLoopViewPager;
import com.welnora.beautify.websocket.WebsocketHelper;
import com.welnora.beautify.view.VideoMaxCustomToast;
import com.welnora.beautify.view.StickerPanel;
import com.welnora.beautify.view.TopRoundRectangle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyVideoJobsTest {

	final AppDriver driver = new AppDriver();

	/**
	 * Wall-clock time at which home() reached the home deck; it is static so that end(), called
	 * from other classes too, can wait from it. If no test has called home(), it is zero or an old
	 * value, and the wait in end() does not run.
	 */
	static long homeAt;

	@After
	public void tearDown() {
		// videoLimitStopsRecording sets this setting to 0 on the shared server, so it is put back
		// to 5 before the next test records.
		AppDriver.server.setSetting("max_video_num", "5");
		end(driver);
	}

	/** Lets home's location alarm (3 s, wall clock) report in this test, closes the screens (and the camera stand-in), the push socket. */
	static void end(AppDriver driver) {
		while (System.currentTimeMillis() < homeAt + 3500) driver.run(100);
		// Finishes the top screen and lets it close, at most ten times, so a screen that will not
		// finish cannot keep the loop going.
		for (int i = 0; i < 10 && driver.top() != null; i++) {
			driver.top().finish();
			driver.run(100);
		}
		if (WebsocketHelper.mWebsocketHelper != null) WebsocketHelper.mWebsocketHelper.disconnect();
		// Clears the static last-tap time so that a timestamp left by this test does not count
		// against the next test's first tap.
		NoDoubleClickListener.lastTime = 0;
	}

	/** Stores a logged-in user's session and runs the launch to the home deck. */
	static Activity home(AppDriver driver, Peer me) throws Exception {
		AppDriver.signIn(me);
		driver.launchSplash(null);
		// Runs the app for 4000 ms, enough for the splash to hand over to the home deck; run
		// returns whatever activity is then on top.
		Activity top = driver.run(4000);
		homeAt = System.currentTimeMillis();
		assertTrue(AppDriver.describe(top), top instanceof MainActivity);
		return top;
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// Fails, naming the view's resource entry and the screen, when the id is not in the layout
		// or performClick returns false because no click listener is set.
		assertTrue(a.getResources().getResourceEntryName(id) + " " + AppDriver.describe(a), v != null && v.performClick());
	}

	static String toastSubTitle() {
		// Reads the subtitle of the app's custom toast layout; if no toast has been shown,
		// getLatestToast gives null and this throws.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_sub_title)).getText().toString();
	}

	/** Taps record and runs until the ten seconds' recording ends (the app times it by the wall clock). */
	private Activity record(Activity a) {
		// The centre card button starts recording straight away, so isRecording must already be
		// true without running the looper.
		click(a, R.id.card_btn_center);
		assertTrue(App.isRecording());
		// The deadline is wall clock and 15 s, five more than the recording lasts; the loop polls
		// every 500 ms and keeps the top activity that run returns.
		long end = System.currentTimeMillis() + 15000;
		while (a.findViewById(R.id.rl_video_choose).getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) a = driver.run(500);
		assertFalse(App.isRecording());
		assertTrue(new File(App.RecordSavePath).length() > 0);
		return a;
	}

	@Test
	public void recordUploadManageAndShareVideos() throws Exception {
		Peer me = Peer.login(AppDriver.server(), "13900016001", "Rec");
		int uid = Integer.parseInt(me.uid);
		Activity a = home(driver, me);
		click(a, R.id.btn_me);
		a = driver.run(1000);
		assertTrue(AppDriver.describe(a), a instanceof RecordVideoActivity);
		// the SenseTime licence is refused: no face tracking, so no face hint
		assertTrue(STFilter.getAuthStatus());
		assertEquals(View.GONE, a.findViewById(R.id.tv_noface).getVisibility());
		// stickers: none, the asset's heart (the server lists it too), the server's rabbit to download
		GridView grid = a.findViewById(R.id.dress_room_sticker_gl);
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_stick_panel).getVisibility());
		// The sticker list is a private static field of the panel, read by reflection. Index 0 is
		// no sticker, 1 is the heart and 2 is the rabbit.
		List<StickerItemInfo> stickers = ReflectionHelpers.getStaticField(StickerPanel.class, "mStickerList");
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("heart", stickers.get(1).category);
		// Status 2 is the value the download loop below waits for, so the heart counts as already
		// on the device.
		assertEquals(2, stickers.get(1).status);
		StickerItemInfo rabbit = stickers.get(2);
		assertEquals(View.VISIBLE, grid.getAdapter().getView(2, null, grid).findViewById(R.id.sticker_item_download_iv).getVisibility());
		// getView builds a fresh cell each time; clicking the undownloaded rabbit cell starts its
		// download, and the loop then waits up to 20 × 100 ms for status 2.
		grid.getAdapter().getView(2, null, grid).performClick();
		for (int i = 0; i < 20 && rabbit.status != 2; i++) driver.run(100);
		assertTrue(new File(rabbit.path).length() > 0);
		// A second click on the now-ready cell selects the sticker, which is saved under
		// sticker_id and shows its action hint.
		grid.getAdapter().getView(2, null, grid).performClick();
		assertEquals("rabbit", RuntimeContext.getSharedPreferences().getString("sticker_id", ""));
		assertEquals("张开嘴巴", ((TextView) a.findViewById(R.id.tv_action)).getText().toString());
		// an earlier video, uploaded by the app's task
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "earlier.mp4");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[4096]);
		}
		new VideoUploadTask(f).doRequest(this);
		// Waits up to 2 s for the server to list the upload; being the only video, it is index 0.
		for (int i = 0; i < 20 && AppDriver.server.videos(uid).isEmpty(); i++) driver.run(100);
		String earlier = (String) AppDriver.server.videos(uid).get(0).get("vid");
		// J27: record, cancel deletes the file; record again, upload with progress
		a = record(a);
		File first = new File(App.RecordSavePath);
		click(a, R.id.btn_video_cancel);
		assertFalse(first.exists());
		assertEquals(View.GONE, a.findViewById(R.id.rl_video_choose).getVisibility());
		a = record(a);
		click(a, R.id.btn_video_commit);
		TopRoundRectangle shade = a.findViewById(R.id.view_uploading_shade);
		assertEquals(View.VISIBLE, shade.getVisibility());
		// The shade's private mProgress is sampled after each 100 ms step, for up to 30 steps,
		// until the server holds the second video; the highest value seen shows progress was
		// drawn.
		int maxSeen = 0;
		for (int i = 0; i < 30 && AppDriver.server.videos(uid).size() < 2; i++) {
			a = driver.run(100);
			maxSeen = Math.max(maxSeen, (int) ReflectionHelpers.getField(shade, "mProgress"));
		}
		a = driver.run(300);
		// the upload may end before a step of the loop has shown its progress
		maxSeen = Math.max(maxSeen, (int) ReflectionHelpers.getField(shade, "mProgress"));
		assertTrue("progress " + maxSeen, maxSeen > 0);
		assertEquals(View.GONE, shade.getVisibility());
		List<Map<String, Object>> videos = AppDriver.server.videos(uid);
		assertEquals(2, videos.size());
		String recorded = (String) videos.get(1).get("vid");
		// The newest video is index 1, and it becomes the user's video_url on the server and the
		// user's head_url in the app.
		assertEquals(videos.get(1).get("video_url"), AppDriver.server.user(uid).get("video_url"));
		assertEquals(videos.get(1).get("first_frame"), UserInfo.getMyUserInfo().head_url);

		// J28: the manager opens on the showcase video, the newest first

		assertEquals(View.VISIBLE, a.findViewById(R.id.guide_iv).getVisibility());
		click(a, R.id.btn_video_thumbnail);
		assertEquals(View.GONE, a.findViewById(R.id.guide_iv).getVisibility());
		click(a, R.id.btn_video_thumbnail);
		a = driver.run(1000);
		assertTrue(AppDriver.describe(a), ((RecordVideoActivity) a).mNavigator.getTopFragment() instanceof VideoManagerFragment);
		TextView count = a.findViewById(R.id.tv_video_count);
		VideoManLoopViewPager<?> pager = a.findViewById(R.id.video_viewpage);
		assertEquals(recorded, pager.getCurIteminfo().vid);
		assertEquals("2 / 2", count.getText().toString());
		// swipe to the earlier one and make it the showcase
		android.support.v4.view.ViewPager vp = pager.findViewById(R.id.vp_pager);
		// One page forward from the newest video reaches the earlier one, and the counter drops
		// from "2 / 2" to "1 / 2".
		vp.setCurrentItem(vp.getCurrentItem() + 1);
		a = driver.run(300);
		assertEquals(earlier, pager.getCurIteminfo().vid);
		assertEquals("1 / 2", count.getText().toString());
		pager.getCurItemView().findViewById(R.id.iv_video_man_show).performClick();
		a = driver.run(500);
		// The show button makes the earlier video, index 0 on the server, the user's video_url.
		assertEquals(AppDriver.server.videos(uid).get(0).get("video_url"), AppDriver.server.user(uid).get("video_url"));
		assertEquals("大家可以通过该视频找到你", toastSubTitle());
		// delete it after the confirmation; the other one stays
		pager.getCurItemView().findViewById(R.id.iv_video_man_del).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The right button of the confirmation dialog confirms the delete.
		ask.findViewById(R.id.btn_dialog_right).performClick();
		a = driver.run(500);
		assertEquals(1, AppDriver.server.videos(uid).size());
		assertEquals(recorded, pager.getCurIteminfo().vid);
		// Deleting the showcase video leaves the remaining one as video_url, both in the app's
		// user info and on the server.
		assertEquals(UserInfo.getMyUserInfo().video_url, AppDriver.server.videos(uid).get(0).get("video_url"));
		assertEquals("1 / 1", count.getText().toString());
		assertEquals(AppDriver.server.videos(uid).get(0).get("video_url"), AppDriver.server.user(uid).get("video_url"));
		// the last one is kept
		pager.getCurItemView().findViewById(R.id.iv_video_man_del).performClick();
		// With one video left, the delete button shows a toast and sends nothing, so the server
		// still holds one row.
		assertEquals("至少要保留一个视频", toastSubTitle());
		assertEquals(1, AppDriver.server.videos(uid).size());

		// J29: share to a WeChat session and the timeline, each reported
		int reports = AppDriver.server.stats().size();
		for (int id : new int[]{R.id.wx_btn, R.id.circle_btn}) {
			// Moves the last tap back by a second so that the tap-spacing check of the listener
			// lets this tap through.
			NoDoubleClickListener.lastTime -= 1000; // a user's taps are a second or more apart
			click(a, R.id.share);
			a = driver.run(500);
			Dialog sheet = ShadowDialog.getLatestDialog();
			assertTrue(sheet.isShowing());
			NoDoubleClickListener.lastTime -= 1000;
			sheet.findViewById(id).performClick();
			// Peeks at the started-activity queue without taking from it; the class-name check
			// shows the share went to the entry activity named here.
			Intent wx = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			assertNotNull(wx);
			assertTrue(wx.getComponent().getClassName().endsWith("WXEntryActivity"));
			a = driver.run(500);
			assertFalse(sheet.isShowing());
		}
		List<Map<String, Object>> stats = AppDriver.server.stats();
		assertEquals(reports + 2, stats.size());
		// The newest report carries the channel value v_share.
		assertEquals("v_share", stats.get(stats.size() - 1).get("miu_ch"));
	}

	@Test
	public void bothVideosDeletedInTurnEmptyTheManager() throws Exception {
		Peer me = Peer.login(AppDriver.server(), "13900016003", "Del");
		int uid = Integer.parseInt(me.uid);
		// Two videos go up through the peer before launch, so the manager opens with two pages.
		me.upload("video/upload", new byte[4096]);
		me.upload("video/upload", new byte[4096]);
		Activity a = home(driver, me);
		click(a, R.id.btn_me);
		a = driver.run(1000);
		click(a, R.id.btn_video_thumbnail);
		a = driver.run(1000);
		VideoManLoopViewPager<?> pager = a.findViewById(R.id.video_viewpage);
		android.support.v4.view.ViewPager vp = pager.findViewById(R.id.vp_pager);
		// one deleted, then the other after a swipe, before the first answer is back
		pager.getCurItemView().findViewById(R.id.iv_video_man_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
		vp.setCurrentItem(vp.getCurrentItem() + 1);
		pager.getCurItemView().findViewById(R.id.iv_video_man_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
		a = driver.run(500);
		assertTrue(AppDriver.server.videos(uid).isEmpty());
		// With both gone, the pager holds no page views, and the app's video_url matches whatever
		// the server now keeps for the user.
		assertEquals(0, vp.getChildCount());
		assertEquals(AppDriver.server.user(uid).get("video_url"), UserInfo.getMyUserInfo().video_url);
	}

	@Test
	public void videoLimitStopsRecording() throws Exception {
		// A limit of 0 means any recording is over the limit.
		AppDriver.server().setSetting("max_video_num", "0");
		Activity a = home(driver, Peer.login(AppDriver.server(), "13900016002", "Max"));
		click(a, R.id.btn_me);
		a = driver.run(1000);
		click(a, R.id.card_btn_center);
		assertFalse(App.isRecording());
		Toast toast = ShadowToast.getLatestToast();
		// The toast shown is the one getInstance returns, so the limit is reported through that
		// shared toast and not through a new one.
		assertSame(VideoMaxCustomToast.getInstance(a, 0, 0), toast);
	}
}
