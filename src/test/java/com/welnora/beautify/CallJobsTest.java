/*
 * Drives whole call flows of the app against the stub server, with a second logged-in Peer playing
 * the other side. Each test starts from home, with the app user signed in and the peer on its push
 * socket. The peer then acts only through server calls, room joins and its own pushes. The helpers
 * wait for the peer's pushes by sub_op, join the video room with the signs from the server's
 * answers, and read the call records the peer received. Static state the app keeps between tests,
 * such as the push client, the server settings and the ICE flag, is reset in tearDown so the tests
 * stay independent.
 */
package com.welnora.beautify;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirovio.lib.RuntimeContext;
import com.welnora.beautify.activity.ConversationActivity;
import com.welnora.beautify.activity.DetailActivity;
import com.welnora.beautify.activity.InviteActivity;
import com.welnora.beautify.activity.MainActivity;
import com.welnora.beautify.permission.PermissionsActivity;
import com.welnora.beautify.request.LoginTask;
import com.welnora.beautify.view.HorizontalMiddleProgressBar;
import com.welnora.beautify.activity.SplashActivity;
import com.welnora.beautify.fragment.VideoSelectFragment;
import com.welnora.beautify.model.TacitGameInfo;
import com.welnora.beautify.service.FloatService;
import com.welnora.beautify.view.AutoMatchNoteDialog;
import com.welnora.beautify.view.ShowTransmitPicDialog;
import com.welnora.beautify.view.StickerPanel;
import com.welnora.beautify.view.TacitResultDialog;
import com.welnora.beautify.view.TwoButtonDialog;

import androidx.test.platform.app.InstrumentationRegistry;
import com.welnora.beautify.fragment.LiveFragment;
import com.welnora.beautify.websocket.WebsocketHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19-J23: the detail card, the ring screen, the live screen and what happens in a call; the peer is a Peer. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

	/**
	 * JUnit builds a new instance for each test, so AppDriver's constructor clears the singletons
	 * and handlers left by the previous test before every test.
	 */
	private final AppDriver driver = new AppDriver();
	private StubServer server;
	private Peer me, ta;

	@Before
	public void setUp() throws Exception {
		// The stub server is started once and then shared by all tests, so its users and settings
		// outlive each test.
		server = AppDriver.server();
		// With both permissions granted, answering a call goes straight to the live screen; one
		// test denies them again to reach the permission screen.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		// the device can play the ring tone
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.welnora.beautify/" + R.raw.sound_after_send_invite),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void tearDown() throws Exception {
		// Two tests shorten the invite wait to 3 s; the shared server is set back to 60 so later
		// tests do not time out.
		server.setSetting("invite_wait_time", "60");
		// a call still open ends: no room client or live screen of this test lives on into the next
		for (int i = 0; i < 6 && driver.top() != null && !(driver.top() instanceof MainActivity); i++) {
			driver.top().finish();
			driver.run(100);
		}
		if (ta != null) ta.close();
		if (WebsocketHelper.mWebsocketHelper != null) WebsocketHelper.mWebsocketHelper.disconnect();
		// The flag is static, so without this reset the next test's wait for "connected" would
		// pass at once.
		LiveFragment.iceConnected = false;
	}

	/** The app user (with a video) at home, and the peer online on its push socket. */
	private Activity home(String phone, String peerPhone) throws Exception {
		me = user(phone, "Me");
		ta = user(peerPhone, "Ta");
		// The peer's push socket must be up before the app starts, so that invites and room data
		// reach it.
		ta.connect();
		// Writing the session into preferences lets the splash screen go straight to home without
		// a login.
		AppDriver.signIn(me);
		driver.launchSplash(null);
		return driver.run(5000);
	}

	private Peer user(String phone, String nick) throws Exception {
		Peer p = Peer.login(server, phone, nick);
		// Every user gets a video uploaded before use; the three bytes only give the upload some
		// content.
		p.upload("video/upload", new byte[]{1, 2, 3});
		return p;
	}

	/** The chat with the peer, opened as the conversation list opens it (the rong: link, resolved). */
	private Activity chat() {
		// The explicit class saves the driver from resolving the rong: link, while the link data
		// stays on the intent for the screen to read.
		driver.launch(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("rong://com.welnora.beautify/conversation/private?targetId=" + ta.uid))
				.setClass(RuntimeEnvironment.getApplication(), ConversationActivity.class));
		Activity a = driver.run(1500);
		assertTrue(AppDriver.describe(a), a instanceof ConversationActivity);
		return a;
	}

	private static LiveFragment live(Activity a) {
		for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
			if (f instanceof LiveFragment) return (LiveFragment) f;
		}
		throw new AssertionError("no live screen: " + AppDriver.describe(a));
	}

	/** Waits for the peer's push of sub_op; answers its data. */
	private JsonObject pushed(Peer p, int subOp) {
		// Up to 100 rounds of 100 ms, about 10 s of the app's clock. A matched push is removed, so
		// a later wait for the same sub_op only sees newer pushes; the loop returns right after
		// the removal.
		for (int i = 0; i < 100; i++) {
			for (String s : p.pushes) {
				JsonObject j = JsonParser.parseString(s).getAsJsonObject();
				if (j.get("sub_op").getAsInt() == subOp) {
					p.pushes.remove(s);
					return j.getAsJsonObject("data");
				}
			}
			driver.run(100);
		}
		throw new AssertionError("no push " + subOp + " to " + p.uid + ": " + p.pushes);
	}

	/** The peer's side of the room: joins with the sign the server gave it. */
	private void joinRoom(Peer p, JsonObject extra) throws Exception {
		// Both values come from the data of the server's answer that let the peer into the call.
		room("join", p, extra.get("meeting_key").getAsString(), extra.get("join_sign").getAsString());
	}

	/** The video-room server's join/leave, unsigned by the API (its own sign is a parameter). */
	private void room(String cmd, Peer p, String room, String sign) throws Exception {
		// The body is a plain form post, and an iRet other than 0 fails the test here instead of
		// at a later wait.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + RuntimeEnvironment.getApplication().getResources()
				.getInteger(R.integer.server_port) + "/index.php?r=room/" + cmd).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("room_id=" + room + "&uid=" + p.uid + "&sign=" + sign).getBytes(StandardCharsets.UTF_8));
		assertEquals(0, JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject().get("iRet").getAsInt());
	}

	/** The call records (VideoHistoryMessage contents) the peer has received from the app user. */
	private String callRecords(Peer p) throws Exception {
		// after=0 pulls the peer's whole history. Only non-text messages sent by the app user are
		// kept, one line of object name and content each.
		JsonArray l = p.post("im/pull", "token", (String) server.user(Integer.parseInt(p.uid)).get("im_token"), "after", "0")
				.getAsJsonObject("data").getAsJsonArray("messages");
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.size(); i++) {
			JsonObject m = l.get(i).getAsJsonObject();
			if (m.get("sender_id").getAsString().equals(me.uid) && !m.get("object_name").getAsString().contains("Txt")) {
				b.append(m.get("object_name").getAsString()).append(' ').append(m.get("content").getAsString()).append('\n');
			}
		}
		return b.toString();
	}

	@Test
	public void detailCardDateAnsweredYesConnectsAndHangUpLeavesCallRecord() throws Exception {
		// Flow: chat, then the peer's profile card, then the date button, then an invite push to
		// the peer (5003); the peer says yes and joins the room, the call connects, and closing it
		// sends 5009 and leaves a call record.
		home("13914000001", "13914000002");
		Activity conv = chat();
		conv.findViewById(R.id.rl_profile).performClick();
		Activity detail = driver.run(1000);
		assertTrue(AppDriver.describe(detail), detail instanceof DetailActivity && AppDriver.describe(detail).contains("Ta"));

		detail.findViewById(R.id.btn_date).performClick();
		driver.run(500);
		LiveFragment live = live(detail);
		JsonObject invite = pushed(ta, 5003);
		assertEquals(me.uid, invite.get("inviter").getAsString());
		JsonObject extra = ta.post("invite/answerinviteyes_v2", "view_id", me.uid).getAsJsonObject("data");
		joinRoom(ta, extra);
		driver.until("connected", () -> LiveFragment.iceConnected);
		// Once the call is connected, the centre overlay of the live screen is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.live_center_view).getVisibility());

		detail.findViewById(R.id.live_btn_close).performClick();
		driver.run(1000);
		assertTrue(detail.isFinishing());
		assertEquals(me.uid, pushed(ta, 5009).get("from_uid").getAsString());
		assertTrue(callRecords(ta), callRecords(ta).contains("call_time"));
	}

	@Test
	public void chatDateOpensLiveAtOnceAndRefusalOrTimeoutEndsWithDenyRecord() throws Exception {
		// With a 3 s invite wait, the unanswered third call below times out inside run(3000).
		server.setSetting("invite_wait_time", "3");
		home("13914000011", "13914000012");
		Activity conv = chat();
		conv.findViewById(R.id.rl_profile).performClick();
		Activity detail = driver.run(1000);
		detail.findViewById(R.id.btn_other_satus).performClick();
		// Taking the started intent off the queue here keeps driver.run from opening a second chat
		// from it.
		assertEquals("rong://com.welnora.beautify/conversation/private?targetId=" + ta.uid,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.top_title_bar).performClick();
		driver.run(300);

		// The date button in the chat opens the detail screen with the live screen already in it.
		conv.findViewById(R.id.btn_date).performClick();
		detail = driver.run(1000);
		live(detail);
		pushed(ta, 5003);
		ta.post("invite/answerinviteno_v2", "view_id", me.uid);
		driver.until("refused", detail::isFinishing);
		assertTrue(callRecords(ta), callRecords(ta).contains("deny"));

		// A new chat is opened for the third call, since the earlier detail screen has finished.
		chat().findViewById(R.id.btn_date).performClick();
		detail = driver.run(1000);
		pushed(ta, 5003);
		driver.run(3000);
		assertTrue(detail.isFinishing());
		// 5008 is the push the peer gets when the unanswered invite times out.
		pushed(ta, 5008);
	}

	/** The peer invites the app user; returns the invite's answer extra (the peer's room and signs). */
	private JsonObject ring() throws Exception {
		JsonObject reply = null;
		// the app's heartbeat back to "not busy" after a ring screen may reach the server just after the peer retries
		for (int i = 0; i < 10 && (reply == null || reply.get("iRet").getAsInt() == -1004); i++) {
			if (reply != null) driver.run(300);
			reply = ta.post("invite/sendinvite_v2", "view_id", me.uid, "room_id", "", "room_domain", "");
		}
		// The data of the invite reply is the peer's own room and sign, which it uses to join once
		// the app user accepts.
		JsonObject extra = reply.getAsJsonObject("data");
		driver.until("ring screen", () -> driver.top() instanceof InviteActivity);
		return extra;
	}

	@Test
	public void acceptedInvitationConnectsAndPeerHangUpCloses() throws Exception {
		home("13914000021", "13914000022");
		JsonObject extra = ring();
		Activity invite = driver.top();
		Dialog ring = ShadowDialog.getLatestDialog();
		// The ring dialog shows the calling peer's nickname.
		assertEquals("Ta", ((TextView) ring.findViewById(R.id.tv_video_select_name)).getText().toString());
		ring.findViewById(R.id.btn_live_rec_invitation_yes).performClick();
		driver.run(300);
		live(invite);
		// The peer is told of the acceptance with answer 1; the refusal test below expects 2.
		assertEquals(1, pushed(ta, 5004).get("answer").getAsInt());
		joinRoom(ta, extra);
		driver.until("connected", () -> LiveFragment.iceConnected);
		driver.run(2000);
		// After 2 s of connection the progress bar is still below the meeting limit, so the call
		// has not been ended by the time limit.
		assertTrue(((HorizontalMiddleProgressBar) invite.findViewById(R.id.live_progress_bar)).getProgress() < LoginTask.MEETING_LIMIT_SEC);

		// in the background the in-call strip shows; back by the launcher icon it goes
		stripGoes(() -> RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
		// the peer hangs up while the app is in the background: the live screen closes, and so does the strip
		stripGoes(() -> {
			ta.post("invite/endmeeting_v2", "silence", "0");
			// The peer ends the meeting from the server; the wait is for the ring screen's
			// activity to finish.
			driver.until("peer left", invite::isFinishing);
		});
	}

	@Test
	public void acceptingWithoutMediaPermissionsAsksThenOpensLive() throws Exception {
		// Denied before home() so that accepting the call leads to the permission screen.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		home("13914000091", "13914000092");
		ring();
		Activity invite = driver.top();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_live_rec_invitation_yes).performClick();
		Activity ask = driver.run(300);
		assertTrue(AppDriver.describe(ask), ask instanceof PermissionsActivity);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		// The grant is fed to the permission screen as the system would deliver it, for the media
		// permissions, with request code 0.
		ask.onRequestPermissionsResult(0, PermissionsActivity.MEDIA_PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		driver.run(300);
		// the system hands the permission screen's result back to the ring screen
		shadowOf(invite).receiveResult(ask.getIntent(), shadowOf(ask).getResultCode(), shadowOf(ask).getResultIntent());
		driver.run(300);
		live(invite);
		assertEquals(1, pushed(ta, 5004).get("answer").getAsInt());
	}

	/** The user leaves the app in a call, then what happens stops the in-call strip, whose view leaves the window. */
	private void stripGoes(Step what) throws Exception {
		// Robolectric only records services that are started, so the strip service is built and
		// started here by hand, and its view is the last one added to the window manager.
		driver.home();
		ServiceController<FloatService> service = Robolectric.buildService(FloatService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		View strip = windowViews().get(windowViews().size() - 1);
		// Stops asked for earlier are drained, so the check below sees only the stop that follows
		// the step.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) {
			// the stops asked before this point
		}
		what.run();
		driver.run(200);
		assertEquals(FloatService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		// The strip's view is expected to leave the window only once the service is destroyed.
		assertFalse(windowViews().contains(strip));
	}

	private interface Step {
		void run() throws Exception;
	}

	private static List<View> windowViews() {
		return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	@Test
	public void invitationRefusedCancelledOrTimedOutClosesRingScreen() throws Exception {
		server.setSetting("invite_wait_time", "3");
		home("13914000031", "13914000032");
		ring();
		// Refusing from the ring dialog sends the peer answer 2 and brings home back to the top.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_live_rec_invitation_no).performClick();
		assertEquals(2, pushed(ta, 5004).get("answer").getAsInt());
		driver.until("refused", () -> driver.top() instanceof MainActivity);

		ring();
		// The peer's end of the meeting cancels the invite while the phone is still ringing.
		ta.post("invite/endmeeting_v2", "silence", "0");
		driver.until("cancelled", () -> driver.top() instanceof MainActivity);

		ring();
		// 3100 ms is just past the 3 s invite wait, so the ring screen has closed by itself.
		driver.run(3100);
		assertTrue(AppDriver.describe(driver.top()), driver.top() instanceof MainActivity);
	}

	@Test
	public void huntingMatchOpensLiveAndHangUpReturnsHome() throws Exception {
		Activity home = home("13914000041", "13914000042");
		// Stored before the tap on the hunting flag, as the flow here expects.
		RuntimeContext.getSharedPreferences().edit().putInt("external_guide_hunting_open", 1).commit();
		home.findViewById(R.id.hunting_flag_iv).performClick();
		driver.run(300);
		ta.post("hunting/open");
		// 5016 carries the room data the peer joins with once the hunt has matched the two users.
		JsonObject extra = pushed(ta, 5016);
		driver.until("live screen", () -> AppDriver.topFragment(home) instanceof LiveFragment);
		joinRoom(ta, extra);
		driver.until("connected", () -> LiveFragment.iceConnected);
		home.findViewById(R.id.live_btn_close).performClick();
		driver.run(500);
		// Hanging up in a hunt returns to the card deck instead of finishing the activity.
		assertTrue(AppDriver.describe(home), AppDriver.topFragment(home) instanceof VideoSelectFragment);
		assertEquals(me.uid, pushed(ta, 5009).get("from_uid").getAsString());
	}

	@Test
	public void autoMatchWaitsStopsOrConnectsUntilPeerLeaves() throws Exception {
		Activity home = home("13914000051", "13914000052");
		VideoSelectFragment deck = (VideoSelectFragment) AppDriver.topFragment(home);
		// The server proposes no auto-match by default, so the test opens the note dialog on the
		// deck itself.
		new AutoMatchNoteDialog(deck).show();
		ShadowDialog.getLatestDialog().findViewById(R.id.text_enter_match).performClick();
		driver.run(500);
		// While matching, the stop button is visible; tapping it returns to the deck without a
		// call.
		assertEquals(View.VISIBLE, home.findViewById(R.id.live_stop_auto_matching).getVisibility());
		home.findViewById(R.id.live_stop_auto_matching).performClick();
		driver.run(500);
		assertTrue(AppDriver.topFragment(home) instanceof VideoSelectFragment);

		new AutoMatchNoteDialog(deck).show();
		ShadowDialog.getLatestDialog().findViewById(R.id.text_enter_match).performClick();
		driver.run(500);
		ta.post("automatch/enter");
		// The room data of an auto-match comes in push 5013.
		joinRoom(ta, pushed(ta, 5013));
		driver.until("connected", () -> LiveFragment.iceConnected);
		// The peer leaves with setblacklist 0, and the app returns to the deck.
		ta.post("automatch/endmeeting", "setblacklist", "0");
		driver.until("peer left", () -> AppDriver.topFragment(home) instanceof VideoSelectFragment);
	}

	/** The peer calls, the app user accepts and both are in the room: the ring screen's activity, in a call. */
	private Activity inCall(String phone, String peerPhone) throws Exception {
		// Accept, 5004, join and connected: the state from which the in-call tests start.
		home(phone, peerPhone);
		JsonObject extra = ring();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_live_rec_invitation_yes).performClick();
		pushed(ta, 5004);
		joinRoom(ta, extra);
		driver.until("connected", () -> LiveFragment.iceConnected);
		return driver.top();
	}

	/** The device's media store: one picture in DCIM. */
	public static class Pictures extends ContentProvider {
		static String path;

		@Override
		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
			// The row has five values, so the projection asked for must name five columns, or
			// MatrixCursor.addRow rejects it.
			MatrixCursor c = new MatrixCursor(proj);
			c.addRow(new Object[]{1L, path, "Camera", "a.jpg", 0});
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void inCallExpressionsPicturesProfileBlockAndFloatStrip() throws Exception {
		Activity call = inCall("13914000061", "13914000062");
		call.findViewById(R.id.live_btn_switch_camera).performClick();
		call.findViewById(R.id.live_btn_makeup).performClick();
		// The makeup button opens a dialog whose content is a StickerPanel and which has no makeup
		// button of its own.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.live_btn_makeup) == null
				&& ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0) instanceof StickerPanel);
		ShadowDialog.getLatestDialog().dismiss();

		String[] faces = call.getResources().getStringArray(R.array.live_expressions);
		call.findViewById(R.id.live_btn_expression).performClick();
		((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
		assertEquals(1, pushed(ta, 5012).get("face_id").getAsInt());
		// The peer sends face 2 over its socket with op 4; the tip shows the entry at index 1, one
		// below the face id.
		ta.send(4, "{\"cmd\":\"send_expression\",\"uid\":" + me.uid + ",\"from_uid\":" + ta.uid + ",\"face_id\":2}");
		driver.until("expression shown", () -> faces[1].equals(((TextView) call.findViewById(R.id.live_top_tips)).getText().toString()));

		File pic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "a.jpg");
		pic.getParentFile().mkdirs();
		// A real 40x30 JPEG at the path the provider reports, so the panel can list it and the
		// upload has a picture to send.
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(pic)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Pictures.path = pic.getAbsolutePath();
		Robolectric.setupContentProvider(Pictures.class, "media");
		call.findViewById(R.id.live_btn_transmit_pic).performClick();
		Dialog panel = ShadowDialog.getLatestDialog();
		driver.until("pictures listed", () -> ((GridView) panel.findViewById(R.id.photo_gv)).getCount() == 1);
		GridView grid = (GridView) panel.findViewById(R.id.photo_gv);
		// The adapter builds a new view for item 0, and the click on its photo button selects that
		// picture before the send.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.btn_photo).performClick();
		panel.findViewById(R.id.btn_send_pic).performClick();
		JsonObject got = pushed(ta, 5011);
		assertEquals(me.uid, got.get("from_uid").getAsString());
		// The img_url the peer receives must be readable, which shows that the upload reached the
		// server.
		assertTrue(new URL(got.get("img_url").getAsString()).openStream().read() >= 0);

		ta.upload("room/sendimg_v2", bytes(pic), "peeruid", me.uid);
		driver.until("picture shown", () -> ShadowDialog.getLatestDialog() instanceof ShowTransmitPicDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_close_dialog).performClick();

		// Stopping the call's activity starts the strip service; tapping the strip opens
		// SplashActivity.
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(call);
		Intent strip = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(FloatService.class.getName(), strip.getComponent().getClassName());
		Robolectric.buildService(FloatService.class, strip).create().startCommand(0, 1);
		windowViews().get(windowViews().size() - 1).performClick();
		assertEquals(SplashActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(call);
		// to the background and at once back: the strip, started twice, goes with the stop
		int windows = windowViews().size();
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(call);
		ServiceController<FloatService> again = Robolectric.buildService(FloatService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1).startCommand(0, 2);
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(call);
		again.destroy();
		assertEquals(windows, windowViews().size());

		call.findViewById(R.id.live_btn_show_detail).performClick();
		Dialog profile = ShadowDialog.getLatestDialog();
		assertEquals("Ta", ((TextView) profile.findViewById(R.id.tv_live_profile_name)).getText().toString());
		profile.findViewById(R.id.tv_live_profile_black).performClick();
		// Blocking from the in-call profile adds the peer to the app user's blacklist on the
		// server and ends the call.
		driver.until("blocked", () -> server.blacklist(Integer.parseInt(me.uid)).contains(Integer.parseInt(ta.uid)));
		assertTrue(call.isFinishing());
	}

	/** A web page of the server, as the app's WebViews load it. */
	private static String html(String route) throws Exception {
		// Reads the page straight from the stub server, outside the WebView, so the test can check
		// its links and text.
		return new String(com.google.common.io.ByteStreams.toByteArray(new URL("http://127.0.0.1:" + RuntimeEnvironment.getApplication()
				.getResources().getInteger(R.integer.server_port) + "/index.php?r=" + route).openStream()), StandardCharsets.UTF_8);
	}

	private static byte[] bytes(File f) throws Exception {
		return java.nio.file.Files.readAllBytes(f.toPath());
	}

	/** The game list's page loads, one of its images failing (the engine's callbacks), and the user taps the first game's link. */
	private void pickGame(Activity call) throws Exception {
		// The game panel is a private field of LiveFragment, read by reflection to reach its
		// WebView.
		java.lang.reflect.Field f = LiveFragment.class.getDeclaredField("mTacitPanel");
		f.setAccessible(true);
		WebView list = (WebView) ((View) f.get(live(call))).findViewById(R.id.tacit_web_view);
		// The proxy answers getUrl with an image address and false for every boolean, so the
		// request is not for the main frame; any other method returns null.
		WebResourceRequest image = (WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
				new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse("http://img.example/a.png")
						: m.getReturnType() == boolean.class ? (Object) false : null);
		shadowOf(list).getWebViewClient().onReceivedError(list, image, new WebResourceError() {
			public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
			public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
		});
		// Even after the failed image, finishing the page shows the panel in a dialog; tapping the
		// link then starts game type 1.
		shadowOf(list).getWebViewClient().onPageFinished(list, shadowOf(list).getLastLoadedUrl());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tacit_web_view) == list);
		shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, "miugame://tacit/start?type=1");
	}

	@Test
	public void tacitGameRoundComparedResultAgainRefusedAndQuit() throws Exception {
		Activity call = inCall("13914000071", "13914000072");
		driver.until("game button", () -> call.findViewById(R.id.tacit_game_layout).getVisibility() == View.VISIBLE);
		assertTrue(html("h5/tacit1").contains("miugame://tacit/start?type=1"));
		call.findViewById(R.id.tacit_game_layout).performClick();
		pickGame(call);
		// The invite for the game goes to the peer as 5010 of type 1 with its round_id.
		JsonObject invited = pushed(ta, 5010);
		assertEquals(1, invited.get("type").getAsInt());
		String round = invited.get("round_id").getAsString();
		int num = ta.post("adventure/agree", "round_id", round).getAsJsonObject("data").get("num_id").getAsInt();
		View answers = call.findViewById(R.id.live_tacit_answer);
		for (int i = 0; i < 5; i++) {
			// Each of the five questions waits until the answer bar is visible with its left
			// button enabled. The peer then answers with the num_id from the previous reply.
			driver.until("question " + i, () -> answers.getVisibility() == View.VISIBLE && answers.findViewById(R.id.btn_left).isEnabled());
			answers.findViewById(R.id.btn_left).performClick();
			driver.run(300);
			// The peer answers 2 on the first question and 1 on the other four; the result page
			// for the round then reads 4/5.
			num = ta.post("adventure/answer", "round_id", round, "num_id", "" + num, "result", i == 0 ? "2" : "1")
					.getAsJsonObject("data").get("num_id").getAsInt();
		}
		driver.until("result page", () -> ShadowDialog.getLatestDialog() instanceof TacitResultDialog);
		WebView result = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.web_view);
		assertTrue(shadowOf(result).getLastLoadedUrl(), shadowOf(result).getLastLoadedUrl().contains("rid=" + round));
		assertTrue(html("h5/tacit2&rid=" + round + "&prd=" + ta.uid).contains("本轮默契 4/5"));
		// The "again" link of the result page starts a new pick; the peer rejects that round, and
		// the refused tip is shown.
		shadowOf(result).getWebViewClient().shouldOverrideUrlLoading(result, "miugame://tacit/again0");
		driver.run(600);
		pickGame(call);
		String again = pushed(ta, 5010).get("round_id").getAsString();
		ta.post("adventure/reject", "round_id", again);
		driver.until("refused", () -> call.getString(R.string.live_tacit_refused).equals(((TextView) call.findViewById(R.id.live_text_tip_tacit)).getText().toString()));

		// Now the peer starts a type-2 game. Its invite shows as a two-button dialog, and its
		// right button accepts.
		ta.post("adventure/begin", "peer_uid", me.uid, "type", "2");
		driver.until("invited", () -> ShadowDialog.getLatestDialog() instanceof TwoButtonDialog);
		((TwoButtonDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_dialog_right).performClick();
		driver.until("question", () -> answers.getVisibility() == View.VISIBLE);
		assertEquals(2, pushed(ta, 5010).get("type").getAsInt());
		answers.findViewById(R.id.btn_close).performClick();
		// Closing the answer bar ends the round and sends the peer reason 3.
		assertEquals(3, pushed(ta, 5010).get("reason").getAsInt());
	}

	@Test
	public void tacitCountdownRunsForTheAnswerTimeOfTheGame() throws Exception {
		Activity call = inCall("13914000081", "13914000082");
		// the game's answer time changes after the live screen was built
		TacitGameInfo.getInstance().answerTime = 3;
		driver.until("game button", () -> call.findViewById(R.id.tacit_game_layout).getVisibility() == View.VISIBLE);
		call.findViewById(R.id.tacit_game_layout).performClick();
		pickGame(call);
		ta.post("adventure/agree", "round_id", pushed(ta, 5010).get("round_id").getAsString());
		View answers = call.findViewById(R.id.live_tacit_answer);
		driver.until("question", () -> answers.getVisibility() == View.VISIBLE);
		// 3500 ms passes the 3 s answer time: the bar hides and the peer gets reason 2.
		driver.run(3500);
		assertEquals(View.GONE, answers.getVisibility());
		assertEquals(2, pushed(ta, 5010).get("reason").getAsInt());
	}
}
