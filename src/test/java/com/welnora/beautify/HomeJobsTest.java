/*
 * Drives the home screen (VideoSelectFragment) under Robolectric against a stub server, with Peer
 * objects acting as other users over HTTP and push sockets. Each test builds users through user(),
 * then home() stores the app user's session, launches from the splash screen (optionally through a
 * shared-user link) and copies the session the app renewed back into me. That lets the test call
 * the server as the app user. Cards are read from CardSlidePanel, started intents from the
 * application's queue, and the server's view of the user through status() and distance(). tearDown
 * waits out the location report, restores every server setting and static flag the tests change,
 * and closes peers and the push socket so later tests start clean.
 */
package com.welnora.beautify;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mirovio.lib.RuntimeContext;
import com.welnora.beautify.activity.LoginActivity;
import com.welnora.beautify.activity.MainActivity;
import com.welnora.beautify.activity.RecordVideoActivity;
import com.welnora.beautify.activity.SettingActivity;
import com.welnora.beautify.activity.ShareActivity;
import com.welnora.beautify.activity.SplashActivity;
import com.welnora.beautify.activity.WebViewActivity;
import com.welnora.beautify.fragment.LiveFragment;
import com.welnora.beautify.fragment.VideoSelectFragment;
import com.welnora.beautify.model.SelectPersonInfo;
import com.welnora.beautify.permission.PermissionsActivity;
import com.welnora.beautify.view.AutoMatchNoteDialog;
import com.welnora.beautify.view.CardItemView;
import com.welnora.beautify.view.CardSlidePanel;
import com.welnora.beautify.view.FullScreenWebViewDialog;
import com.welnora.beautify.websocket.WebsocketHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7-J18: home (VideoSelectFragment), its card deck, drawer, hunting, auto-match, activation, filter, location, ads and back. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	/**
	 * Camera and microphone, granted before each test; the permission test denies them first to
	 * reach the permissions screen.
	 */
	private static final String[] MEDIA = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
	private final AppDriver driver = new AppDriver();
	/**
	 * Every user created through user(), closed in tearDown so their push sockets do not reach
	 * later tests.
	 */
	private final List<Peer> peers = new ArrayList<>();
	private StubServer server;
	/**
	 * The app user of the running test, set by home(); its session is replaced by the one the app
	 * renewed.
	 */
	private Peer me;
	/**
	 * JVM uptime in ms when home() last reached home; tearDown waits until 3500 ms past it.
	 */
	private long homeAt;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.server();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);
	}

	@After
	public void tearDown() throws Exception {
		// home's location alarm fires 3 s (real time) after it opens: let it report here, with this
		// test's session, not in the next test
		while (uptime() < homeAt + 3500) driver.run(100);
		// Restores the defaults the tests rely on: invite_only back to "0", the activity and ad
		// URLs emptied, dates on and the auto-match prompt off.
		for (String k : new String[]{"invite_only", "act_url", "ad_img_url", "ad_goto_url"}) server.setSetting(k, k.equals("invite_only") ? "0" : "");
		server.setSetting("dating_on", "1");
		server.setSetting("automatch_prompt", "0");
		// Static flag the dating-off test leaves false; it must start true for the next test.
		VideoSelectFragment.isRunTime = true;
		for (Peer p : peers) p.close();
		if (WebsocketHelper.mWebsocketHelper != null) WebsocketHelper.mWebsocketHelper.disconnect();
		LiveFragment.iceConnected = false;
	}

	private static long uptime() {
		// JVM uptime is real elapsed time, not the looper's clock, which matches the real-time
		// alarm the tearDown comment describes.
		return java.lang.management.ManagementFactory.getRuntimeMXBean().getUptime();
	}

	/** A user with a nickname and sex (1 male, 2 female), with or without an intro video. */
	private Peer user(String phone, String nick, String sex, boolean video) throws Exception {
		Peer p = Peer.login(server, phone, null);
		p.post("user/update_v2", "nickname", nick, "sex", sex);
		// Any uploaded bytes count as an intro video; without one, home shows the record-first
		// button instead of hunting.
		if (video) p.upload("video/upload", new byte[]{1, 2, 3});
		// Kept so tearDown closes the user's socket even when the test fails.
		peers.add(p);
		return p;
	}

	/** The app user's stored session, launched from the launcher, at home. */
	private MainActivity home(Peer user) {
		return home(user, null);
	}

	/** As home(user), launched from a shared link when sharedUid is given. */
	private MainActivity home(Peer user, String sharedUid) {
		me = user;
		AppDriver.signIn(me);
		// The link carries userid=sharedUid; the tests show that user's card first on the deck.
		driver.launchSplash(sharedUid == null ? null : android.net.Uri.parse("miu://com.welnora.beautify/user?userid=" + sharedUid));
		// Four seconds of app time cover splash, login and the first deck load before the top
		// activity is checked.
		Activity a = driver.run(4000);
		homeAt = uptime();
		assertTrue(AppDriver.describe(a), a instanceof MainActivity && AppDriver.topFragment(a) instanceof VideoSelectFragment);
		// the app's login renewed the session: the test speaks for the app user with it
		me.session = RuntimeContext.getSharedPreferences().getString("string_session_id", "");
		me.csrf = RuntimeContext.getSharedPreferences().getString("string_csrf", "");
		return (MainActivity) a;
	}

	private static CardSlidePanel panel(Activity a) {
		return (CardSlidePanel) a.findViewById(R.id.image_slide_panel);
	}

	private static CardItemView card(Activity a) {
		return panel(a).getTopItemView();
	}

	private static String name(Activity a) {
		return ((TextView) card(a).findViewById(R.id.tv_video_select_name)).getText().toString();
	}

	private static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	/** A finger drags the top card to the left edge and lets it go. */
	private void swipe(Activity a) {
		CardSlidePanel p = panel(a);
		long t = SystemClock.uptimeMillis();
		// The finger starts at the panel's horizontal middle and a third of the way down.
		float x = p.getWidth() / 2f, y = p.getHeight() / 3f;
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Eight moves 10 ms apart, each 60 px further left, so the card is dragged 480 px in 80
		// ms; the release at t+90 keeps that pace as a fling.
		for (int i = 1; i <= 8; i++) p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 60, y, 0));
		CardItemView flown = card(a);
		// The top card is taken before release so the check below can tell that a different card
		// came up.
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x - 480, y, 0));
		// The fly-out is an animation that needs drawn frames, so plain looper time alone would
		// leave the card in place.
		frames(a, 1000);
		assertTrue(flown != card(a));
	}

	/** Runs the app for ms, the screen drawing a frame every 100 ms (frames run the views' animations). */
	private void frames(Activity a, int ms) {
		View root = a.getWindow().getDecorView();
		// One bitmap as large as the decor view is reused for every frame.
		android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		// One frame per 100 ms step, so 500 ms draws five frames and 1000 ms ten.
		for (int t = 0; t < ms; t += 100) {
			driver.run(100);
			root.draw(screen);
		}
	}

	/** The intent the app started last, taken before the driver launches it. */
	private static Intent started() {
		// Each call removes the oldest started intent from the queue, so one call returns one
		// intent and a second returns the next.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(i);
		return i;
	}

	/** The system hands a finished child's result back to the activity that asked for it. */
	private void result(Activity caller, Activity child) {
		driver.run(300);
		assertTrue(child.isFinishing());
		// Passes the child's own intent as the request so the caller gets onActivityResult with
		// the child's result code and data.
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// One second lets whatever the result triggers, such as a deck reload, finish before the
		// test checks it.
		driver.run(1000);
	}

	/** The user's own state on the server: 0 idle, 1 in a call, 2 hunting or matching. */
	private static int status(Peer p) {
		try {
			// Wraps the checked exception so the helper can be used inside driver.until lambdas.
			return p.post("invite/lighton_v2").getAsJsonObject("data").get("u_status").getAsInt();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The distance from one user to another as the server gives it (empty unless both are located). */
	private static String distance(Peer from, Peer to) {
		try {
			return from.post("user/masterinfo_v2", "master_uid", to.uid).getAsJsonObject("data").get("u_distance").getAsString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Handler handler(VideoSelectFragment f) throws Exception {
		// Reads the fragment's private mHandle by reflection; renaming that field breaks this
		// helper at run time.
		java.lang.reflect.Field h = VideoSelectFragment.class.getDeclaredField("mHandle");
		h.setAccessible(true);
		return (Handler) h.get(f);
	}

	@Test
	public void deckShowsOthersSharedUserFirstSwipesLoadsMoreFollowsStatusAndReportsLocation() throws Exception {
		Peer app = user("13913000001", "Mia", "2", true);
		Peer ana = user("13913000002", "Ana", "2", true);
		Peer bea = user("13913000003", "Bea", "2", true);
		Peer cat = user("13913000004", "Cat", "2", true);
		// women, nearest first: Ana, who is close by, comes first after the shared user
		app.post("invite/setmatchsex_v2", "match_sex", "2", "match_mode", "1");
		// Cat is blacklisted and must not appear among the cards.
		app.post("message/setblack_v2", "blackuid", cat.uid);
		app.post("report/position_v2", "lat", "31.25", "lng", "121.45", "city", "上海");
		ana.post("report/position_v2", "lat", "31.2", "lng", "121.5", "city", "上海");
		// The distance before the app reports its fix, so a change shows the device location
		// reached the server.
		String before = distance(ana, app);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(System.currentTimeMillis());
		// Location permissions and an enabled GPS provider with a simulated fix let home read a
		// real position; without them the report sends zeros, as another test checks.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(fix);

		MainActivity a = home(app, bea.uid);
		assertTrue(shown(a.findViewById(R.id.hunting_container)));
		// The app user has a video, so home offers hunting and hides the record-first button.
		assertFalse(shown(a.findViewById(R.id.btn_me)));
		assertEquals("Bea", name(a));
		// The card's video area holds the player view as its first child.
		assertTrue(((android.view.ViewGroup) card(a).findViewById(R.id.rl_video_root)).getChildAt(0) instanceof com.pili.pldroid.player.widget.PLVideoTextureView);
		List<String> cards = new ArrayList<>();
		// Entries are "uid:sex", so one list check covers both who is on the deck and their sex.
		for (SelectPersonInfo p : panel(a).getDataList()) cards.add(p.view_id + ":" + p.u_sex);
		assertTrue(cards.toString(), cards.contains(ana.uid + ":2") && !cards.contains(cat.uid + ":2") && !cards.contains(app.uid + ":2"));
		for (String c : cards) assertTrue(cards.toString(), c.endsWith(":2"));

		// the location report: the device's fix reaches the server, so Ana sees another distance
		driver.until("located", () -> !distance(ana, app).equals(before));

		// Ana comes online: the server pushes her status and her card offers a date; offline, a message
		swipe(a);
		assertEquals("Ana", name(a));
		// Connecting Ana's socket makes the server push her online status to the app, which turns
		// her card's message button into a date button.
		ana.connect();
		driver.until("online", () -> shown(card(a).findViewById(R.id.btn_date)));
		ana.close();
		driver.until("offline", () -> !shown(card(a).findViewById(R.id.btn_date)));
		assertTrue(shown(card(a).findViewById(R.id.btn_other_satus)));

		// J9: the message button opens the chat with that user
		card(a).findViewById(R.id.btn_other_satus).performClick();
		assertEquals("rong://com.welnora.beautify/conversation/private?targetId=" + ana.uid, started().getDataString());

		// six swipes later the deck has more than six fewer cards: more were loaded near the end
		int left = panel(a).getDataList().size();
		for (int i = 0; i < 6; i++) swipe(a);
		assertTrue(left + " " + panel(a).getDataList().size(), panel(a).getDataList().size() > left - 6);

		// dates switched off on the server: a reload (as after an invitation) leaves only a disabled message button
		server.setSetting("dating_on", "0");
		// The same broadcast the app uses to reload home; the reload sees dates switched off and
		// limits the card.
		RuntimeContext.getApplication().sendBroadcast(new Intent("br_refresh"));
		driver.until("limited", () -> !VideoSelectFragment.isRunTime && shown(card(a).findViewById(R.id.text_limit_open)));
		assertFalse(card(a).findViewById(R.id.btn_other_satus).isEnabled());
	}

	@Test
	public void dateAsksPermissionThenOpensLive() throws Exception {
		Peer ana = user("13913000012", "Ada", "2", true);
		ana.connect();
		// Denied media permissions make the date button open the permissions screen instead of the
		// live screen.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(MEDIA);
		MainActivity a = home(user("13913000011", "Me", "1", true), ana.uid);
		assertEquals("Ada", name(a));
		card(a).findViewById(R.id.btn_date).performClick();
		Activity ask = driver.run(300);
		assertTrue(AppDriver.describe(ask), ask instanceof PermissionsActivity);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);
		// Hands the screen a grant for both permissions as the system would after a user's choice.
		ask.onRequestPermissionsResult(0, MEDIA, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		// The current card object before the result; a new object afterwards shows the result
		// reloaded the deck.
		SelectPersonInfo before = panel(a).getCurPerson();
		result(a, ask);
		assertTrue("reloaded", panel(a).getCurPerson() != before);

		// granted: the date opens the live screen (Ada's card again from her link)
		a = home(me, ana.uid);
		card(a).findViewById(R.id.btn_date).performClick();
		driver.run(1000);
		assertTrue(AppDriver.describe(a), AppDriver.topFragment(a) instanceof LiveFragment);
		// Polls for up to 2 s until Ada's socket has received a push with sub_op 5003.
		for (int i = 0; i < 20 && !ana.pushes.toString().contains("\"sub_op\":5003"); i++) driver.run(100);
		assertTrue(ana.pushes.toString(), ana.pushes.toString().contains("\"sub_op\":5003"));
	}

	@Test
	public void withoutVideoDateAndMessageAskToRecordFirst() throws Exception {
		Peer una = user("13913000022", "Una", "2", true);
		una.connect();
		// The app user has no video: home shows the record-first button and hides hunting.
		MainActivity a = home(user("13913000021", "Me", "1", false), una.uid);
		assertTrue(shown(a.findViewById(R.id.btn_me)));
		assertFalse(shown(a.findViewById(R.id.hunting_container)));
		card(a).findViewById(R.id.btn_date).performClick();
		// Dating without a video shows the record-first panel; cancel closes it without starting
		// anything.
		assertTrue(shown(a.findViewById(R.id.rl_un_video)));
		a.findViewById(R.id.btn_un_video_cancle).performClick();
		assertFalse(shown(a.findViewById(R.id.rl_un_video)));
		una.close();
		// Una going offline turns her date button back into the message button, which must hit the
		// same video check.
		driver.until("offline", () -> shown(card(a).findViewById(R.id.btn_other_satus)));
		card(a).findViewById(R.id.btn_other_satus).performClick();
		driver.run(200);
		assertTrue(shown(a.findViewById(R.id.rl_un_video)));
		a.findViewById(R.id.btn_un_video_commit).performClick();
		assertEquals(RecordVideoActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void reportTagsAndDrawerEntries() throws Exception {
		Peer ana = user("13913000032", "Tia", "2", true);
		ana.post("report/position_v2", "lat", "39.9", "lng", "116.4", "city", "北京");
		// tags1 is a JSON array of tag names, Base64-encoded from UTF-8 bytes.
		ana.post("user/update_v2", "nickname", "Tia", "sex", "2", "tags1",
				java.util.Base64.getEncoder().encodeToString("[\"旅行\",\"音乐\"]".getBytes("UTF-8")));
		Peer app = user("13913000031", "Me", "1", true);
		app.post("report/position_v2", "lat", "39.91", "lng", "116.41", "city", "北京");
		// Sex 0 leaves the deck unfiltered by sex, so a swipe brings Tia back as the nearest user.
		app.post("invite/setmatchsex_v2", "match_sex", "0", "match_mode", "1");
		MainActivity a = home(app, ana.uid);
		assertEquals("Tia", name(a));

		// J11 the tag overlay, on a card the deck shows in turn (Tia again: the nearest)
		swipe(a);
		assertEquals("Tia", name(a));
		CardItemView c = card(a);
		// A tap on the video shows the tag overlay; a tap on the overlay hides it.
		c.findViewById(R.id.rl_video_root).performClick();
		assertTrue(shown(c.findViewById(R.id.rl_tag)));
		assertTrue(AppDriver.describe(a), AppDriver.describe(a).contains("旅行"));
		c.findViewById(R.id.rl_tag).performClick();
		assertFalse(shown(c.findViewById(R.id.rl_tag)));

		// J10 report with a reason
		TextView report = (TextView) c.findViewById(R.id.inform_right);
		report.performClick();
		ListView reasons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.single_btn_dialog_lv);
		// The reason text the dialog shows at position 1, which must reach the server as content
		// with reason code 1.
		String reason = (String) ((java.util.Map<?, ?>) reasons.getAdapter().getItem(1)).get("title");
		reasons.performItemClick(null, 1, 1);
		driver.run(500);
		// A sent report disables its button and changes its label, so a user can report a card
		// only once.
		assertEquals(a.getString(R.string.impeached), report.getText().toString());
		assertFalse(report.isEnabled());
		boolean kept = false;
		// Looks for one server report whose target, sender, content and reason all match; other
		// reports in the list do not count.
		for (java.util.Map<String, Object> r : server.reports()) {
			kept |= String.valueOf(r.get("uid")).equals(ana.uid) && String.valueOf(r.get("from")).equals(me.uid)
					&& reason.equals(r.get("content")) && Integer.valueOf(1).equals(r.get("reason"));
		}
		assertTrue(server.reports().toString(), kept);

		// J11 the drawer and its entries
		DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
		// Each row holds the menu button, the activity it must start (null: the conversation list
		// link) and the fragmentName extra expected, null when none is set.
		Object[][] entries = {
				{R.id.btn_slide_menu_filter, SettingActivity.class, "name_filter_user"},
				{R.id.btn_slide_menu_setting, SettingActivity.class, null},
				{R.id.btn_slide_menu_share, ShareActivity.class, null},
				{R.id.btn_slide_menu_invitation, ShareActivity.class, "invitation"},
				{R.id.btn_slide_menu_question, WebViewActivity.class, null},
				{R.id.btn_slide_menu_feedback, WebViewActivity.class, null},
				{R.id.btn_slide_menu_media, SplashActivity.class, "guide"},
				{R.id.btn_slide_menu_conversation_layout, null, null}};
		for (Object[] e : entries) {
			// Every entry closes the drawer, so it is opened again and given 500 ms of frames to
			// slide in.
			a.findViewById(R.id.btn_start_title_left).performClick();
			frames(a, 500);
			assertTrue(e[0] + " " + drawer.isDrawerVisible(Gravity.LEFT), drawer.isDrawerOpen(Gravity.LEFT));
			a.findViewById((Integer) e[0]).performClick();
			Intent i = started();
			if (e[1] == null) assertEquals("rong://com.welnora.beautify/conversationlist", i.getDataString());
			else assertEquals(((Class<?>) e[1]).getName(), i.getComponent().getClassName());
			// An absent extra reads as null, which matches the null rows.
			assertEquals(e[2], i.getStringExtra("fragmentName"));
			frames(a, 500);
			assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
		}
	}

	@Test
	public void huntingCyclesClosesDropsOnNetworkLossAndMatchOpensLive() throws Exception {
		Peer ta = user("13913000042", "Hua", "2", true);
		MainActivity a = home(user("13913000041", "Me", "1", true));
		Handler h = handler((VideoSelectFragment) AppDriver.topFragment(a));
		// The first tap shows the hunting guide; its button is what starts hunting.
		a.findViewById(R.id.hunting_flag_iv).performClick();
		assertTrue(shown(a.findViewById(R.id.guide_hunting)));
		a.findViewById(R.id.btn_guide_hungting).performClick();
		driver.run(500);
		assertTrue(shown(a.findViewById(R.id.hunting_player_container)));
		assertFalse(shown(a.findViewById(R.id.hunting_flag_iv)));
		// While hunting, the fragment's handler holds message 23, and the server reports the
		// user's state as 2.
		assertTrue(h.hasMessages(23));
		assertEquals(2, status(me));

		// closing it ends hunting here and on the server
		a.findViewById(R.id.hunting_player_iv).performClick();
		driver.run(500);
		assertTrue(shown(a.findViewById(R.id.hunting_flag_iv)));
		assertFalse(h.hasMessages(23));
		assertEquals(0, status(me));

		// losing the network closes it
		a.findViewById(R.id.hunting_flag_iv).performClick();
		driver.run(500);
		assertFalse(shown(a.findViewById(R.id.hunting_flag_iv)));
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// A null active network plus the connectivity broadcast makes the app see no network; the
		// real network info is put back afterwards so the match below can reach the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		driver.run(300);
		assertEquals(a.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		assertTrue(shown(a.findViewById(R.id.hunting_flag_iv)));
		shadowOf(cm).setActiveNetworkInfo(net);

		// open again; Hua, who has looked at the app user's card, hunts too: the server matches them
		a.findViewById(R.id.hunting_flag_iv).performClick();
		driver.run(500);
		ta.connect();
		// Hua's socket reports having viewed the app user, which the server needs before it
		// matches the two hunters.
		ta.send(4, "{\"reportViewId\":" + me.uid + "}");
		ta.post("hunting/open");
		driver.until("match dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tips_tv) != null);
		Dialog match = ShadowDialog.getLatestDialog();
		assertEquals("Ta想约你视频聊天", ((TextView) match.findViewById(R.id.tips_tv)).getText().toString());
		// The match dialog closes by itself and the live screen opens without a tap.
		driver.until("live screen", () -> AppDriver.topFragment(a) instanceof LiveFragment);
		assertFalse(match.isShowing());
		driver.until("answered", () -> ta.pushes.toString().contains("\"sub_op\":5018"));
	}

	@Test
	public void autoMatchPromptPushedCountsDownAndEntersMatching() throws Exception {
		// Turns on the server's auto-match prompt; tearDown switches it off again.
		server.setSetting("automatch_prompt", "1");
		Peer ta = user("13913000052", "Ta", "2", true);
		ta.connect();
		// another idle user is online as the app user comes online: the server proposes matching
		MainActivity a = home(user("13913000051", "Me", "1", true));
		driver.until("prompt", () -> ShadowDialog.getLatestDialog() instanceof AutoMatchNoteDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog note = ShadowDialog.getLatestDialog();
		// Continuing to browse only closes the prompt; the server may offer it again.
		note.findViewById(R.id.text_continue_select).performClick();
		assertFalse(note.isShowing());

		// Ta waits alone in the auto-match queue: proposed again, it counts down from 10 and closes by itself at 0, entering nothing
		ta.post("automatch/enter");
		driver.until("prompt again", note::isShowing);
		TextView count = (TextView) note.findViewById(R.id.text_auto_enter_match);
		// The countdown starts at 10; after 3 s it reads 7, and 7 s more takes it to 0, where the
		// prompt closes and the user stays idle (state 0).
		assertEquals(a.getString(R.string.enter_match_countdown, 10), count.getText().toString());
		driver.run(3000);
		assertEquals(a.getString(R.string.enter_match_countdown, 7), count.getText().toString());
		driver.run(7000);
		assertFalse(note.isShowing());
		assertEquals(0, status(me));

		// Ta leaves and re-enters the queue so the server proposes matching a third time.
		ta.post("automatch/stop");
		ta.post("automatch/enter");
		driver.until("prompt a third time", note::isShowing);
		note.findViewById(R.id.text_enter_match).performClick();
		driver.run(500);
		assertFalse(note.isShowing());
		// Ta waits in the queue, so matching may already have moved on to connecting
		assertTrue(AppDriver.describe(a), AppDriver.topFragment(a) instanceof LiveFragment);
		// The live screen is opened for auto-matching, which passes 3 in this argument.
		assertEquals(3, AppDriver.topFragment(a).getArguments().getInt("argument_key_way_in_live_frg"));
		driver.until("matched with Ta", () -> status(me) == 1 && ta.pushes.toString().contains("\"sub_op\":5013"));
		// Ends the meeting on the server so Ta and the app user do not stay matched after the
		// test.
		me.post("automatch/endmeeting", "setblacklist", "0");
	}

	@Test
	public void inactiveAccountChangesAccountOrActivatesWithInvitationCode() throws Exception {
		Peer host = user("13913000060", "Host", "2", true);
		// Set after the host is created and before the app user starts, so home asks that user for
		// an invitation code.
		server.setSetting("invite_only", "1");
		MainActivity a = home(user("13913000061", "Me", "1", true));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertNotNull(ask.findViewById(R.id.input_et));
		ask.findViewById(R.id.change_account_tv).performClick();
		Activity login = driver.run(1000);
		assertTrue(AppDriver.describe(login), login instanceof LoginActivity);
		assertFalse(ask.isShowing());
		// Changing account removes the stored session key entirely, and the server rejects the old
		// session with a nonzero iRet.
		assertFalse(RuntimeContext.getSharedPreferences().contains("string_session_id"));
		assertTrue(me.post("user/info_v2").get("iRet").getAsInt() != 0);

		home(user("13913000062", "Me", "1", true));
		ask = ShadowDialog.getLatestDialog();
		((TextView) ask.findViewById(R.id.input_et)).setText("NOPE1");
		ask.findViewById(R.id.btn_dialog_single).performClick();
		driver.run(500);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("邀请码无效"));
		// A wrong code keeps the dialog open and its button enabled for another try.
		assertTrue(ask.isShowing() && ask.findViewById(R.id.btn_dialog_single).isEnabled());
		// the host's code, as the server makes it (its poster shows it)
		((TextView) ask.findViewById(R.id.input_et)).setText(Integer.toString(Integer.parseInt(host.uid) * 7 + 100000, 36));
		ask.findViewById(R.id.btn_dialog_single).performClick();
		driver.run(500);
		assertFalse(ask.isShowing());
		// Activation is stored both in the app's preferences and on the server's user record.
		assertEquals(1, RuntimeContext.getSharedPreferences().getInt("is_active", 0));
		assertEquals(1, server.user(Integer.parseInt(me.uid)).get("is_active"));
	}

	@Test
	public void filterSavedOnServerReloadsDeckAndNoLocationReportsZero() throws Exception {
		Peer app = user("13913000071", "Me", "1", true);
		user("13913000072", "Fay", "2", true);
		app.post("report/position_v2", "lat", "30.1", "lng", "120.1", "city", "杭州");
		Peer seer = user("13913000073", "Sam", "1", true);
		seer.post("report/position_v2", "lat", "30.2", "lng", "120.2", "city", "杭州");
		// Sam sees a distance to the app user while both positions are set.
		assertFalse(distance(seer, app).isEmpty());
		MainActivity a = home(app);

		// J16 no location: the report sends 0,0 and the app user counts as not located
		driver.until("reported 0,0", () -> distance(seer, app).isEmpty());

		// J15 the filter: women only, nearby first
		a.findViewById(R.id.btn_start_title_left).performClick();
		frames(a, 500);
		a.findViewById(R.id.btn_slide_menu_filter).performClick();
		Activity filter = driver.run(1000);
		assertTrue(AppDriver.describe(filter), filter instanceof SettingActivity);
		android.view.ViewGroup rows = (android.view.ViewGroup) filter.findViewById(R.id.fitler_item_content);
		// First filter row takes its first option, second row its second; the header button saves
		// and finishes the screen.
		rows.getChildAt(0).findViewById(R.id.fitler_item_one).performClick();
		rows.getChildAt(1).findViewById(R.id.fitler_item_two).performClick();
		filter.findViewById(R.id.tv_header_right_entry).performClick();
		result(a, filter);
		JsonObject saved = me.post("setting/mysetting").getAsJsonObject("data");
		// The server must hold 1 for both match_sex and match_mode, and the reloaded deck must
		// show only cards with u_sex 1.
		assertEquals(1, saved.get("match_sex").getAsInt());
		assertEquals(1, saved.get("match_mode").getAsInt());
		List<SelectPersonInfo> cards = panel(a).getDataList();
		assertFalse(cards.isEmpty());
		for (SelectPersonInfo p : cards) assertEquals(p.u_nick, 1, p.u_sex);
	}

	@Test
	public void actConfigPopsPageOnceShowsSideAdAndRedDot() throws Exception {
		// URLs point at the stub server's own pages on the port the app is built with.
		String base = "http://127.0.0.1:" + RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.server_port) + "/index.php?r=";
		server.setSetting("ad_img_url", base + "h5/help");
		server.setSetting("ad_goto_url", base + "h5/feedback");
		Peer app = user("13913000081", "Me", "1", true);
		// Set after the user is created; home opens this page in a full-screen dialog on arrival.
		server.setSetting("act_url", base + "h5/protocol");
		MainActivity a = home(app);
		Dialog page = ShadowDialog.getLatestDialog();
		assertTrue(page instanceof FullScreenWebViewDialog && page.isShowing());
		assertEquals(base + "h5/protocol", shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(shown(a.findViewById(R.id.start_title_left_message_tips)));
		assertTrue(shown(a.findViewById(R.id.image_side_ad)));
		page.dismiss();
		driver.run(1000);
		// No new dialog after dismissal and another second: the page is shown only once.
		assertTrue(ShadowDialog.getLatestDialog() == page);

		a.findViewById(R.id.image_side_ad).performClick();
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad != page && ad.isShowing());
		assertEquals(base + "h5/feedback", shadowOf((android.webkit.WebView) ad.findViewById(R.id.webview)).getLastLoadedUrl());
		// the page's share to a WeChat friend is sent once
		android.webkit.WebView web = (android.webkit.WebView) ad.findViewById(R.id.webview);
		// Feeds the web view the link a page would open to share, as if the page navigated to it.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "onething://share2sns?type=6&title=T&context=C&link=http%3A%2F%2F127.0.0.1%2Fa");
		// Drains the intents started before the share so the count below only sees what the share
		// button starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// what was started before the share
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.wx_btn).performClick();
		int sent = 0;
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) sent++;
		assertEquals(1, sent);
	}

	@Test
	public void backClosesDrawerThenTwiceExits() throws Exception {
		MainActivity a = home(user("13913000091", "Me", "1", true));
		DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
		a.findViewById(R.id.btn_start_title_left).performClick();
		frames(a, 500);
		// The first back only closes the open drawer; the activity keeps running.
		a.onBackPressed();
		frames(a, 500);
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT) || a.isFinishing());
		// With the drawer closed, one back shows the press-again toast without finishing.
		a.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		driver.run(500);
		// A second back 500 ms later finishes the activity.
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
