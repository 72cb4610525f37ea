/*
 * Drives the app under Robolectric against a stub server to check how it handles a frozen or
 * pushed-out account: a freeze after three reports, frame codes returned to SMS and login
 * requests, the 5006 push in its two types, a session taken by a second login, and a minimum
 * version above the app's. Most tests sign a user in through Peer and store the uid, session and
 * csrf in shared preferences before the app starts. They then step the app with AppDriver.run and
 * read the latest Robolectric dialog. The push socket singleton and the static frozen and
 * pop-frame state are cleared before and after every test, so no test inherits another's
 * connection or frame.
 */
package com.welnora.beautify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mirovio.lib.RuntimeContext;
import com.welnora.beautify.activity.LoginActivity;
import com.welnora.beautify.activity.MainActivity;
import com.welnora.beautify.activity.SplashActivity;
import com.welnora.beautify.model.PopFrameInfo;
import com.welnora.beautify.utils.FrozenUtil;
import com.welnora.beautify.view.OneButtonDialog;
import com.welnora.beautify.view.TwoButton2Dialog;
import com.welnora.beautify.websocket.WebsocketHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J37: account frozen (push 5006), pop frames on SMS and login, appeal, forced offline and forced update. */
@RunWith(RobolectricTestRunner.class)
public class FrozenJobsTest {

	private final AppDriver driver = new AppDriver();
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.server();
		tearDown(); // a push socket left by an earlier test would sign in as its user
		RuntimeContext.getSharedPreferences().edit().putBoolean("string_need_guide2", false).commit();
	}

	@After
	public void tearDown() {
		if (WebsocketHelper.mWebsocketHelper != null) WebsocketHelper.mWebsocketHelper.disconnect();
		// Static state outlives a test: a frozen info or pop-frame user left here would change how
		// the next test's dialogs behave.
		FrozenUtil.frozenInfo = null;
		PopFrameInfo.userId = null;
	}

	private Peer loggedIn(String phone) throws Exception {
		// The server session is created here, outside the app; the following preference writes
		// make the app start as this user without passing through its login screen.
		Peer me = Peer.login(server, phone, "Frozen");
		RuntimeContext.getSharedPreferences().edit().putString("string_user_id", me.uid)
				.putString("string_session_id", me.session).putString("string_csrf", me.csrf).commit();
		return me;
	}

	/** Starts the app as the launcher does and runs it to the home screen (push socket connected). */
	private Activity start() {
		// A null link means a plain launcher start; 3000 ms of looper time lets the splash screen
		// hand over to home before the top activity is returned.
		driver.launchSplash(null);
		return driver.run(3000);
	}

	/** Three users report the given one: the server freezes the account. */
	private void reportedThrice(Peer bad, String phonePrefix) throws Exception {
		// Each reporter is a fresh user, so the phone numbers are the prefix plus 0, 1 and 2; the
		// three reports name the same prosecuted uid.
		for (int i = 0; i < 3; i++) {
			Peer.login(server, phonePrefix + i, "R" + i).post("room/prosecute_v2", "prosecuted_uid", bad.uid,
					"content", "骚扰", "reason", "1", "type", "1");
		}
	}

	/** Runs the app until its push socket is signed in as the user (a view report, which home ignores, gets through). */
	private void online(Peer me) {
		JsonObject report = new JsonObject();
		report.addProperty("c_watching", 0);
		report.addProperty("inviter_count", 0);
		report.add("inviter_img", new JsonArray());
		// server.push returns false until the app's socket has signed in as this uid, so this
		// retries up to 30 times with 100 ms of app time between tries, giving up after about 3 s
		// without failing.
		for (int i = 0; i < 30 && !server.push(Integer.parseInt(me.uid), 101, report); i++) driver.run(100);
	}

	private static Dialog shown() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog's string is the failure message, so a report shows which dialog, or null, was
		// on top.
		assertTrue(String.valueOf(d), d != null && d.isShowing());
		return d;
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static String session() {
		// An absent key reads as "", which is how the tests tell that the app has logged out.
		return RuntimeContext.getSharedPreferences().getString("string_session_id", "");
	}

	/** Types the reason into the appeal editor that the frozen dialog's left button opened, and commits it. */
	private void appeal(Dialog frozen, String reason) {
		// The left button must close the frozen dialog and open the editor; the test then looks
		// the editor up as the newest dialog.
		frozen.findViewById(R.id.btn_dialog_left).performClick();
		TwoButton2Dialog editor = (TwoButton2Dialog) shown();
		assertFalse(frozen.isShowing());
		// The first commit is made with an empty reason: the app must refuse it with the hint
		// toast and keep the editor open.
		editor.findViewById(R.id.btn_dialog_right).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.input_why_appeal_hint), ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isShowing());
		editor.getEditText().setText(reason);
		editor.findViewById(R.id.btn_dialog_right).performClick();
		// The appeal goes to the stub server; one second of app time lets its answer arrive before
		// the confirmation dialog is read.
		driver.run(1000);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.appealed_note), text(shown(), R.id.tv_dialog_message));
	}

	private Map<String, Object> lastAppeal() {
		// Returns the newest appeal the server recorded; an empty list makes get(-1) throw, which
		// fails the calling test.
		List<Map<String, Object>> appeals = server.appeals();
		return appeals.get(appeals.size() - 1);
	}

	@Test
	public void frozenByReportsWhileAtHomeGoesToLoginAndAppeals() throws Exception {
		Peer me = loggedIn("13917170010");
		assertTrue(AppDriver.describe(start()), driver.top() instanceof MainActivity);
		online(me);
		reportedThrice(me, "1391717011");
		// After three reports the server freezes the account and pushes it to the online app; 1500
		// ms lets the app move to login and show the frame.
		Activity top = driver.run(1500);
		assertTrue(AppDriver.describe(top), top instanceof LoginActivity);
		// Being frozen clears the stored session, while the dialog still offers an appeal.
		assertEquals("", session());
		Dialog frozen = shown();
		assertTrue(frozen instanceof TwoButton2Dialog);
		assertEquals("账号已冻结", text(frozen, R.id.tv_dialog_title));

		appeal(frozen, "我没有违规");
		assertEquals(me.uid, lastAppeal().get("userid"));
		assertEquals("我没有违规", lastAppeal().get("content"));
	}

	@Test
	public void frozenUserGetsPopFramesOnSmsCodeAndLogin() throws Exception {
		// The frozen user is never stored in preferences: the app starts at login and learns the
		// account only from the server's answers.
		Peer bad = Peer.login(server, "13917170020", "Bad");
		reportedThrice(bad, "1391717003");
		Activity login = driver.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		login.findViewById(R.id.btn_login_phone).performClick();
		driver.run(300);
		View phoneForm = ((LoginActivity) login).mNavigator.getTopFragment().getView();
		((TextView) phoneForm.findViewById(R.id.et_login_phone)).setText("13917170020");
		// Asks for an SMS code; for a frozen account the server answers with the frame instead of
		// sending a code.
		phoneForm.findViewById(R.id.btn_login_pwd).performClick();
		driver.run(1000);
		// -1501: frozen, may appeal; the appeal names the user the SMS answer gave
		Dialog frozen = shown();
		assertEquals("账号已冻结", text(frozen, R.id.tv_dialog_title));
		appeal(frozen, "误封");
		assertEquals(bad.uid, lastAppeal().get("userid"));
		// Closes the appeal confirmation so the login form is reachable again.
		shown().findViewById(R.id.btn_dialog_single).performClick();

		// -1502: appealed, the login answers with a one-button frame that logs out
		((TextView) phoneForm.findViewById(R.id.et_login_pwd)).setText(server.smsCode("13917170020"));
		phoneForm.findViewById(R.id.btn_login_phone).performClick();
		driver.run(1000);
		Dialog pending = shown();
		assertTrue(pending instanceof OneButtonDialog);
		assertEquals("申诉处理中", text(pending, R.id.tv_dialog_title));
		// The login button must be usable again after the frame, since the request did not
		// succeed.
		assertTrue(phoneForm.findViewById(R.id.btn_login_phone).isEnabled());
		pending.findViewById(R.id.btn_dialog_single).performClick();
		Activity top = driver.run(300);
		assertTrue(AppDriver.describe(top), top == login && !pending.isShowing());
	}

	@Test
	public void frozenPushTypeTwoWarnsAndTypeOneLogsOut() throws Exception {
		Peer me = loggedIn("13917170040");
		Activity main = start();
		online(me);
		int uid = Integer.parseInt(me.uid);
		JsonObject warn = new JsonObject();
		warn.addProperty("uid", me.uid);
		warn.addProperty("type", 2);
		warn.addProperty("title", "你的视频含违规内容，已被删除");
		warn.addProperty("button1", "知道了");
		// Type 2 is a warning: the title appears as the dialog's message and the session survives
		// its dismissal.
		server.push(uid, 5006, warn);
		driver.run(500);
		Dialog d = shown();
		assertEquals("你的视频含违规内容，已被删除", text(d, R.id.tv_dialog_message));
		d.findViewById(R.id.btn_dialog_single).performClick();
		assertTrue(driver.top() == main && !session().isEmpty());

		// The same object is reused: button1 stays, while type and title are overwritten and a
		// body is added, which becomes the dialog's message for type 1.
		warn.addProperty("type", 1);
		warn.addProperty("title", "账号已封禁");
		warn.addProperty("body", "你的账号已被封禁");
		server.push(uid, 5006, warn);
		Activity top = driver.run(1000);
		assertTrue(AppDriver.describe(top), top instanceof LoginActivity && session().isEmpty());
		assertEquals("你的账号已被封禁", text(shown(), R.id.tv_dialog_message));
	}

	@Test
	public void oneButtonPopFramesLogOutAndOthersShowNothing() throws Exception {
		loggedIn("13917170050");
		Activity a = driver.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		// Both codes must show a one-button frame whose button clears the session; the loop then
		// stores a dummy session so the second code has one to clear.
		for (int code : new int[]{-1500, -1503}) {
			PopFrameInfo frame = new PopFrameInfo();
			frame.code = code;
			frame.title = "提示" + code;
			frame.button1 = "确定";
			assertTrue(FrozenUtil.isPopDialog(frame, a));
			Dialog d = shown();
			assertEquals("提示" + code, text(d, R.id.tv_dialog_title));
			d.findViewById(R.id.btn_dialog_single).performClick();
			driver.run(100);
			assertEquals("", session());
			RuntimeContext.getSharedPreferences().edit().putString("string_session_id", "s").commit();
		}
		PopFrameInfo none = new PopFrameInfo();
		// A frame with no code set produces no dialog and returns false.
		assertFalse(FrozenUtil.isPopDialog(none, a));
		none.code = -1;
		Dialog before = ShadowDialog.getLatestDialog();
		// Code -1 returns true yet shows nothing new: the latest dialog is still the dismissed
		// -1503 frame.
		assertTrue(FrozenUtil.isPopDialog(none, a));
		assertTrue(ShadowDialog.getLatestDialog() == before && !before.isShowing());
	}

	@Test
	public void sessionTakenElsewhereForcesOfflineToLogin() throws Exception {
		Peer me = loggedIn("13917170060");
		// A second login on the same phone replaces the server session, so the one stored for the
		// app is no longer accepted.
		Peer.login(server, "13917170060", null);
		driver.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		Activity top = driver.run(1000);
		assertTrue(AppDriver.describe(top), top instanceof LoginActivity);
		assertEquals("", session());
		// The forced logout clears only the session; the user id stays stored.
		assertEquals(me.uid, RuntimeContext.getSharedPreferences().getString("string_user_id", ""));
	}

	@Test
	public void versionBelowServerMinimumToastsUpdateAndStaysOnSplash() throws Exception {
		loggedIn("13917170070");
		// A minimum far above the app's version; the finally block restores "0" so the setting
		// does not outlive this test even if an assertion fails.
		server.setSetting("min_version", "99.0");
		try {
			Activity top = start();
			assertTrue(AppDriver.describe(top), top instanceof SplashActivity);
			assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("当前版本过低"));
		} finally {
			server.setSetting("min_version", "0");
		}
	}
}
