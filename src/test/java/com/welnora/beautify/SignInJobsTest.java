/*
 * Robolectric tests of the way into the app: splash and guide, deep links, stale sessions, the
 * splash ad, phone and WeChat login, the first-login profile, binding a phone from settings, and
 * the websocket push channel. Each test prepares state on the stub server and in the app's shared
 * preferences, launches through AppDriver, and advances the app with until, which runs the main
 * looper in 100 ms steps until a condition holds or real time runs out. askCode and
 * phoneLoginScreen drive the SMS login page, which several tests share. tearDown clears three
 * static or server-side things that would leak into the next test: the websocket singleton, the
 * splash ad setting, and the double-click guard's last click time.
 */
package com.welnora.beautify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.mirovio.lib.RuntimeContext;
import com.welnora.beautify.Event.NoDoubleClickListener;
import com.welnora.beautify.activity.LoginActivity;
import com.welnora.beautify.activity.MainActivity;
import com.welnora.beautify.fragment.BindPhoneFragment;
import com.welnora.beautify.fragment.GuideFragment;
import com.welnora.beautify.fragment.LoginFragment;
import com.welnora.beautify.fragment.PhoneBindInfoFragment;
import com.welnora.beautify.fragment.ProfileLoginEditFragment;
import com.welnora.beautify.view.CustomDialog;
import com.welnora.beautify.view.TwoButtonDialog;
import com.welnora.beautify.websocket.WebsocketHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1-J6 (launch, guide, phone and WeChat login, first-login profile, bind phone) and J38 (push channel). */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

	private final AppDriver driver = new AppDriver();

	@After
	public void tearDown() throws Exception {
		if (WebsocketHelper.mWebsocketHelper != null) WebsocketHelper.mWebsocketHelper.disconnect();
		AppDriver.server().setSetting("splash_ad_url", "");
		// The guard's static last click time is cleared so the next test's first tap is not
		// ignored as a double click.
		NoDoubleClickListener.lastTime = 0;
	}

	// ---- J1 launch, J2 guide

	@Test
	public void firstRunShowsGuideWhoseEnterLinkOpensLogin() throws Exception {
		AppDriver.server();
		driver.launchSplash(null);
		Activity top = driver.run(500);
		assertTrue(AppDriver.describe(top), AppDriver.topFragment(top) instanceof GuideFragment);
		// The guide is a local asset page in the WebView; its enter link is simulated by enterMiu.
		assertEquals("file:///android_asset/feature/oscreen.html", shadowOf((WebView) top.findViewById(R.id.webview)).getLastLoadedUrl());
		enterMiu(top);
		top = driver.run(500);
		assertTrue(AppDriver.describe(top), AppDriver.topFragment(top) instanceof LoginFragment);
		// Entering from the guide writes string_need_guide2 as false, so the guide is skipped on
		// later launches.
		assertFalse(prefs().getBoolean("string_need_guide2", true));
	}

	@Test
	public void guideEnterLinkWithStoredSessionLogsInToHome() throws Exception {
		Peer me = Peer.login(AppDriver.server(), "13912000001", "Guided");
		AppDriver.signIn(me);
		// Removing the flag brings the guide back, because a missing flag reads as true.
		prefs().edit().remove("string_need_guide2").commit();
		driver.launchSplash(null);
		Activity top = driver.run(500);
		enterMiu(top);
		// With a stored session the guide's enter link goes on to home instead of the login page.
		top = until(() -> driver.top() instanceof MainActivity, 3000);
		assertTrue(AppDriver.describe(top), top instanceof MainActivity);
	}

	@Test
	public void linkWithoutSessionStoresExternalIdAndOpensLogin() throws Exception {
		AppDriver.server();
		// The guide flag is set false so the launch goes past the guide.
		prefs().edit().putBoolean("string_need_guide2", false).commit();
		driver.launchSplash(Uri.parse("miu://com.welnora.beautify/user?userid=4242"));
		// The deep link's userid is stored as external_id during the launch call itself, before
		// any looper step.
		assertEquals("4242", prefs().getString("external_id", null));
		Activity top = until(() -> driver.top() instanceof LoginActivity, 3000);
		assertTrue(AppDriver.describe(top), AppDriver.topFragment(top) instanceof LoginFragment);
	}

	@Test
	public void sessionTheServerNoLongerKnowsIsClearedAndLoginOpens() throws Exception {
		Peer me = Peer.login(AppDriver.server(), "13912000002", "Gone");
		AppDriver.signIn(me);
		// Logging out on the server leaves the app's stored session stale; the launch must find
		// this out and clear it.
		me.post("user/logout_v2");
		driver.launchSplash(null);
		Activity top = until(() -> driver.top() instanceof LoginActivity, 3000);
		assertTrue(AppDriver.describe(top), AppDriver.topFragment(top) instanceof LoginFragment);
		// All three session keys are removed, not just emptied.
		assertFalse(prefs().contains("string_user_id") || prefs().contains("string_session_id") || prefs().contains("string_csrf"));
	}

	@Test
	public void loginReturningAnAdShowsItWithCountdownThenHome() throws Exception {
		StubServer server = AppDriver.server();
		Peer me = Peer.login(server, "13912000003", "AdViewer");
		// With splash_ad_url set, login answers with the ad, and the splash screen shows it before
		// home.
		server.setSetting("splash_ad_url", "http://127.0.0.1/ad.html");
		AppDriver.signIn(me);
		driver.launchSplash(null);
		Activity top = until(() -> driver.top().findViewById(R.id.btn_count_down) != null, 3000);
		TextView count = (TextView) top.findViewById(R.id.btn_count_down);
		// The countdown starts at 3 and after about 1000 ms reads 2; when it ends, home opens.
		assertEquals("3 跳过", count.getText().toString());
		assertEquals("http://127.0.0.1/ad.html", shadowOf((WebView) top.findViewById(R.id.web_view)).getLastLoadedUrl());
		driver.run(1000);
		assertEquals("2 跳过", count.getText().toString());
		top = until(() -> driver.top() instanceof MainActivity, 3000);
		assertTrue(AppDriver.describe(top), top instanceof MainActivity);
	}

	// ---- J3 phone login, J5 first-login profile

	@Test
	public void phoneLoginOfNewUserCompletesProfileThenHome() throws Exception {
		StubServer server = AppDriver.server();
		Activity top = phoneLoginScreen();
		EditText phone = top.findViewById(R.id.et_login_phone), code = top.findViewById(R.id.et_login_pwd);
		View login = top.findViewById(R.id.btn_login_phone);
		String sms = askCode(top, "13912000004");
		// The ask button turns into the countdown once the code is sent.
		assertTrue(((TextView) top.findViewById(R.id.btn_login_pwd)).getText().toString().endsWith("秒后重新获取"));
		// Login stays disabled until a code is typed; typing one enables it.
		assertFalse(login.isEnabled());
		code.setText(sms);
		assertTrue(login.isEnabled());
		login.performClick();
		top = until(() -> AppDriver.topFragment(driver.top()) instanceof ProfileLoginEditFragment, 3000);
		// A phone login creates the server account with account_type "2".
		assertEquals("2", server.user(Integer.parseInt(prefs().getString("string_user_id", "0"))).get("account_type"));

		// J5: the enter button waits for both the nickname and the sex
		View enter = top.findViewById(R.id.btn_profile_enter);
		((EditText) top.findViewById(R.id.et_profile_nick)).setText("Newbie");
		// A nickname alone is not enough: the enter button also waits for the sex.
		assertFalse(enter.isEnabled());
		top.findViewById(R.id.iv_profile_female).performClick();
		assertTrue(enter.isEnabled());
		enter.performClick();
		top = until(() -> driver.top() instanceof MainActivity, 3000);
		int uid = Integer.parseInt(prefs().getString("string_user_id", "0"));
		assertEquals("Newbie", server.user(uid).get("nickname"));
		// Choosing female stores sex as "1" on the server.
		assertEquals("1", server.user(uid).get("sex"));
	}

	@Test
	public void phoneLoginOfKnownUserOpensHome() throws Exception {
		StubServer server = AppDriver.server();
		Peer.login(server, "13912000005", "Known");
		Activity top = phoneLoginScreen();
		((EditText) top.findViewById(R.id.et_login_pwd)).setText(askCode(top, "13912000005"));
		top.findViewById(R.id.btn_login_phone).performClick();
		top = until(() -> driver.top() instanceof MainActivity, 3000);
		assertTrue(AppDriver.describe(top), top instanceof MainActivity);
		// A phone login records login_type 2, against 1 for WeChat.
		assertEquals(2, prefs().getInt("login_type", 0));
	}

	@Test
	public void wrongCodeAndEmptyPhoneAreRefused() throws Exception {
		AppDriver.server();
		Activity top = phoneLoginScreen();
		View login = top.findViewById(R.id.btn_login_phone);
		// With no phone typed, both the ask button and login are disabled.
		assertFalse(top.findViewById(R.id.btn_login_pwd).isEnabled() || login.isEnabled());
		// The click still reaches the listener, which answers with the empty-phone toast.
		login.performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		String right = askCode(top, "13912000006");
		((EditText) top.findViewById(R.id.et_login_pwd)).setText(right.equals("000000") ? "111111" : "000000");
		login.performClick();
		top = until(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()), 3000);
		assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
		// After the refusal the page stays on phone login with login enabled again.
		assertTrue(AppDriver.describe(top), AppDriver.topFragment(top) instanceof BindPhoneFragment && login.isEnabled());
		// A refused login stores no user id.
		assertEquals("", prefs().getString("string_user_id", ""));
	}

	@Test
	public void smsCodeAsksForTheImageCaptchaWhenTheServerDoes() throws Exception {
		StubServer server = AppDriver.server();
		Peer other = new Peer();
		// Three earlier code requests for this phone, made by another client, set up the server to
		// ask for an image captcha on the app's request.
		for (int i = 0; i < 3; i++) other.post("sys/getsmscode", "phone", "13912000007", "check", "0");
		// The code from those requests, to show later that a new code was sent.
		String before = server.smsCode("13912000007");
		Activity top = phoneLoginScreen();
		((EditText) top.findViewById(R.id.et_login_phone)).setText("13912000007");
		top.findViewById(R.id.btn_login_pwd).performClick();
		until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog, 3000);
		// the refused request leaves the button free to ask again
		assertTrue(top.findViewById(R.id.btn_login_pwd).isEnabled());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog.findViewById(R.id.iv_img));
		// the image-code cookies go out with the app's next request, whichever it is: wait for them
		// without running the main looper, so that the code request is the next one
		for (long end = System.currentTimeMillis() + 3000; !(prefs().contains("img_verify_code_key") && prefs().contains("img_verify_code_key2"))
				&& System.currentTimeMillis() < end; ) Thread.sleep(20);
		String key = prefs().getString("img_verify_code_key", "");
		((EditText) dialog.findViewById(R.id.et_dialog)).setText(server.captcha(key));
		dialog.findViewById(R.id.btn_dialog_commit).performClick();
		until(() -> !dialog.isShowing(), 3000);
		assertFalse(dialog.isShowing());
		// A different stored code shows that the server sent a new SMS after the captcha.
		assertFalse(before.equals(server.smsCode("13912000007")));
		assertTrue(((TextView) top.findViewById(R.id.btn_login_pwd)).getText().toString().endsWith("秒后重新获取"));
	}

	// ---- J4 WeChat login

	@Test
	public void wechatLoginThroughWXEntryActivity() throws Exception {
		StubServer server = AppDriver.server();
		driver.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		driver.top().findViewById(R.id.btn_login_weixin).performClick();
		// Waits up to 3 s for a user id to be stored, then runs 300 ms so the next screen is on
		// top.
		until(() -> !prefs().getString("string_user_id", "").isEmpty(), 3000);
		Activity top = driver.run(300);
		int uid = Integer.parseInt(prefs().getString("string_user_id", "0"));
		// A WeChat login makes an account_type "3" account on the server and records login_type 1.
		assertEquals("3", server.user(uid).get("account_type"));
		assertEquals(1, prefs().getInt("login_type", 0));
		// the stand-in's WeChat user is new on its first login in this server's life, known later
		if (((String) server.user(uid).get("nickname")).isEmpty())
			assertTrue(AppDriver.describe(top), AppDriver.topFragment(top) instanceof ProfileLoginEditFragment);
		else assertTrue(AppDriver.describe(top), top instanceof MainActivity);
	}

	// ---- J6 bind a phone from settings

	@Test
	public void bindAPhoneBoundToAnotherAccountAfterConfirming() throws Exception {
		StubServer server = AppDriver.server();
		Peer me = Peer.login(server, "13912000008", "Binder"), other = Peer.login(server, "13912000009", "Holder");
		AppDriver.signIn(me);
		driver.launchSplash(null);
		Activity top = until(() -> driver.top() instanceof MainActivity, 3000);
		// The settings entry is clicked directly on the home screen, without opening the drawer
		// first.
		top.findViewById(R.id.btn_slide_menu_setting).performClick();
		top = driver.run(300);
		top.findViewById(R.id.rl_setting_bind_phone).performClick();
		top = driver.run(300);
		assertTrue(AppDriver.describe(top), AppDriver.topFragment(top) instanceof PhoneBindInfoFragment);
		// The bound phone is shown masked, keeping the first three and last four digits.
		assertTrue(AppDriver.describe(top), AppDriver.describe(top).contains("已绑定 139****0008"));
		top.findViewById(R.id.phone_info_bind_btn).performClick();
		top = driver.run(300);
		((EditText) top.findViewById(R.id.et_login_pwd)).setText(askCode(top, "13912000009"));
		top.findViewById(R.id.btn_login_phone).performClick();
		until(() -> ShadowDialog.getLatestDialog() instanceof TwoButtonDialog, 3000);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) confirm.findViewById(R.id.tv_dialog_message)).getText().toString().startsWith("该手机号已被其它账号绑定"));
		// Before confirming, the server still has the old phone on this account.
		assertEquals("13912000008", server.user(Integer.parseInt(me.uid)).get("phone"));
		confirm.findViewById(R.id.btn_dialog_right).performClick();
		top = until(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()), 3000);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13912000009", server.user(Integer.parseInt(me.uid)).get("phone"));
		// Confirming moves the phone: this account gets it, and the other account is left with an
		// empty phone.
		assertEquals("", server.user(Integer.parseInt(other.uid)).get("phone"));
		top = driver.run(300);
		assertTrue(AppDriver.describe(top), AppDriver.topFragment(top) instanceof PhoneBindInfoFragment
				&& AppDriver.describe(top).contains("已绑定 139****0009"));
	}

	// ---- J38 push channel

	@Test
	public void pushChannelAuthsHeartbeatsReconnectsAndClosesOnLogout() throws Exception {
		StubServer server = AppDriver.server();
		Peer watcher = Peer.login(server, "13912000010", "Watcher"), me = Peer.login(server, "13912000011", "Pushed");
		watcher.connect();
		AppDriver.signIn(me);
		driver.launchSplash(null);
		// The status push a watcher gets for this uid, with status 1 when online; the busy and
		// offline pushes differ only in status, 2 and 0.
		String online = "{\"sub_op\":5007,\"data\":{\"uid\":" + me.uid + ",\"status\":1}}";
		String busy = online.replace("\"status\":1", "\"status\":2"), offline = online.replace("\"status\":1", "\"status\":0");
		// The watcher is connected before the app launches, so it sees the app's first
		// authenticated connection announce the user online.
		Activity top = until(() -> watcher.pushes.contains(online) && driver.top() instanceof MainActivity, 5000);
		assertTrue(AppDriver.describe(top), top instanceof MainActivity);
		// Setting live status 2 makes the app report busy, and setting 1 makes it report online
		// again.
		WebsocketHelper.getInstance().setmLiveStatus(2);
		until(() -> watcher.pushes.contains(busy), 2000);
		assertTrue(watcher.pushes.toString(), watcher.pushes.contains(busy));
		WebsocketHelper.getInstance().setmLiveStatus(1);
		// Checks the last push instead of contains, since an earlier online push is already in the
		// list.
		until(() -> watcher.pushes.get(watcher.pushes.size() - 1).equals(online), 2000);

		watcher.pushes.clear();
		// Dropping the connection on the server must lead to exactly one offline push, then one
		// online push when the app reconnects.
		server.drop(Integer.parseInt(me.uid));
		until(() -> watcher.pushes.contains(online), 8000);
		assertEquals(java.util.Arrays.asList(offline, online), watcher.pushes);

		watcher.pushes.clear();
		top.findViewById(R.id.btn_slide_menu_setting).performClick();
		top = driver.run(300);
		top.findViewById(R.id.btn_setting_quit).performClick();
		until(() -> watcher.pushes.contains(offline), 3000);
		// After logout the app sends offline; the 3500 ms wait shows it does not reconnect, so
		// offline stays the only push.
		Thread.sleep(3500);
		assertEquals(watcher.pushes.toString(), 1, watcher.pushes.size());

		// another user logging in next connects as that user
		String next = Peer.login(server, "13912000012", "Next").uid;
		watcher.pushes.clear();
		top = until(() -> driver.top() instanceof LoginActivity, 3000);
		// Cleared again because this click can come within the guard's interval of the last one.
		NoDoubleClickListener.lastTime = 0;
		// On the login screen this button opens the phone-login page.
		top.findViewById(R.id.btn_login_phone).performClick();
		top = driver.run(300);
		((EditText) top.findViewById(R.id.et_login_pwd)).setText(askCode(top, "13912000012"));
		top.findViewById(R.id.btn_login_phone).performClick();
		until(() -> !watcher.pushes.isEmpty() && driver.top() instanceof MainActivity, 5000);
		driver.run(500);
		// The only push is online for the new uid, so the app reconnects as the new user and not
		// as the old one.
		assertEquals(java.util.Arrays.asList(online.replace(me.uid, next)), watcher.pushes);
		watcher.close();
	}

	// ---- helpers

	private static android.content.SharedPreferences prefs() {
		return RuntimeContext.getSharedPreferences();
	}

	/** LoginActivity, then the phone-login page. */
	private Activity phoneLoginScreen() {
		driver.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		driver.top().findViewById(R.id.btn_login_phone).performClick();
		Activity top = driver.run(300);
		// The phone-login button opens BindPhoneFragment, which serves as the phone-login page.
		assertTrue(AppDriver.describe(top), AppDriver.topFragment(top) instanceof BindPhoneFragment);
		return top;
	}

	/** Types the phone, asks for the SMS code and waits for the countdown; answers the code the server sent. */
	private String askCode(Activity top, String phone) throws Exception {
		((EditText) top.findViewById(R.id.et_login_phone)).setText(phone);
		TextView ask = top.findViewById(R.id.btn_login_pwd);
		ask.performClick();
		// The countdown label appears only after the server accepted the request, so the code is
		// in the server when this returns.
		until(() -> ask.getText().toString().endsWith("秒后重新获取"), 3000);
		return AppDriver.server().smsCode(phone);
	}

	private void enterMiu(Activity guide) {
		WebView web = guide.findViewById(R.id.webview);
		// Feeds the guide's enter link to the WebView client, as a tap inside the page would.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "onething://enterMiu");
	}

	/** Runs the app until done holds, for at most ms of real time; answers the top activity. */
	private Activity until(Callable<Boolean> done, long ms) throws Exception {
		// Checks done before each 100 ms step and stops at the deadline without failing; callers
		// assert on the result themselves.
		for (long end = System.currentTimeMillis() + ms; !done.call() && System.currentTimeMillis() < end; ) driver.run(100);
		return driver.top();
	}

}
