/*
 * Robolectric tests of the home drawer's settings, share, invitation and help entries, run against
 * the stub server through AppDriver and the static helpers of MyVideoJobsTest (home, click, end,
 * homeAt). Each test logs a Peer in, opens home, and uses drawer to open one entry. The settings
 * test runs as one long sequence: sound off, then an incoming invitation with no ring, then the
 * update download, logout, and the user agreement shown from the login page. tearDown resets the
 * two server settings that the settings test changes and ends the driver, so later tests find no
 * pending update.
 */
package com.welnora.beautify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirovio.lib.RuntimeContext;
import com.welnora.beautify.activity.InviteActivity;
import com.welnora.beautify.activity.LoginActivity;
import com.welnora.beautify.activity.SettingActivity;
import com.welnora.beautify.activity.ShareActivity;
import com.welnora.beautify.activity.WebViewActivity;
import com.welnora.beautify.fragment.InvitationFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsShareJobsTest {

	final AppDriver driver = new AppDriver();

	@After
	public void tearDown() {
		// With latest_version at "0" and an empty download_url, later tests find no update.
		AppDriver.server.setSetting("latest_version", "0");
		AppDriver.server.setSetting("download_url", "");
		MyVideoJobsTest.end(driver);
	}

	/** Opens the home drawer's entry and runs until its activity is on top. */
	private Activity drawer(Activity home, int entry) {
		// The title bar's left button opens the drawer, and the entry is clicked in the same
		// activity.
		MyVideoJobsTest.click(home, R.id.btn_start_title_left);
		MyVideoJobsTest.click(home, entry);
		// 1000 ms lets the entry's activity start and reach the top.
		return driver.run(1000);
	}

	private static String imToken(Peer p) throws Exception {
		// The IM token sits under data.im_token in the user/info_v2 reply and is needed for
		// im/send.
		return p.post("user/info_v2").getAsJsonObject("data").get("im_token").getAsString();
	}

	private static Intent nextStarted() {
		// Peeks without consuming, so one started intent stays visible to later calls until it is
		// taken with getNextStartedActivity.
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	@Test
	public void settingsSoundUpdateAndLogout() throws Exception {
		Peer me = Peer.login(AppDriver.server(), "13900016201", "Set");
		// A latest_version far above the app's makes the settings row and dialog report an update;
		// the dialog downloads from download_url into update.apk.
		AppDriver.server.setSetting("latest_version", "99.0");
		AppDriver.server.setSetting("download_url", Constants.PROTOCAL_URL);
		Activity a = drawer(MyVideoJobsTest.home(driver, me), R.id.btn_slide_menu_setting);
		assertTrue(AppDriver.describe(a), a instanceof SettingActivity);
		// sound off
		MyVideoJobsTest.click(a, R.id.rl_setting_sound);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.btn_setting_sound_close).performClick();
		assertEquals("关闭", ((TextView) a.findViewById(R.id.tv_setting_sound)).getText().toString());
		// The choice persists as app_sound false, which the invitation screen reads.
		assertFalse(RuntimeContext.getSharedPreferences().getBoolean("app_sound", true));
		// an invitation now comes in without its ring
		Peer caller = Peer.login(AppDriver.server, "13900016204", "Caller");
		// The app's own uid, as stored at login, is the invitation's target.
		int uid = Integer.parseInt(RuntimeContext.getSharedPreferences().getString("string_user_id", ""));
		// Starts from a copy of the caller's server user record, then adds the target, the inviter
		// and an invite id, so the push carries the caller's profile.
		Map<String, Object> invite = new HashMap<>(AppDriver.server.user(Integer.parseInt(caller.uid)));
		invite.put("uid", uid);
		invite.put("inviter", Integer.parseInt(caller.uid));
		invite.put("invite_id", 1);
		assertTrue(AppDriver.server.push(uid, 5003, invite));
		Activity ringing = driver.run(1000);
		assertTrue(AppDriver.describe(ringing), ringing instanceof InviteActivity);
		Fragment f = ((FragmentActivity) ringing).getSupportFragmentManager().getFragments().get(0);
		// No media player was created, which means the invitation rang silently.
		assertNull(ReflectionHelpers.getField(f, "mediaPlayer"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_live_rec_invitation_no).performClick();
		// Declining returns to the settings screen that was open before.
		assertEquals(a, driver.run(500));
		// a newer version: the row shows it, its dialog downloads the package and opens the installer
		TextView version = a.findViewById(R.id.tv_setting_version_update);
		assertTrue(version.getText().toString(), version.getText().toString().endsWith("(有版本更新)"));
		MyVideoJobsTest.click(a, R.id.rl_setting_version_update);
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("新版本 99.0", ((TextView) update.findViewById(R.id.tv_dialog_message)).getText().toString());
		update.findViewById(R.id.btn_dialog_right).performClick();
		File apk = new File(RuntimeContext.getStorageHome(), "update.apk");
		Intent install = null;
		// Polls in real time with Thread.sleep, up to 30 tries of 100 ms, without running the main
		// looper, until the installer intent is started.
		for (int i = 0; i < 30 && (install = nextStarted()) == null; i++) Thread.sleep(100);
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// A non-empty update.apk shows that the download finished before the installer opened.
		assertTrue(apk.length() > 0);
		// Consumes the installer intent so later peeks in this test do not see it again.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// logout: session cleared on both sides, login opens
		MyVideoJobsTest.click(a, R.id.btn_setting_quit);
		a = driver.run(1000);
		assertTrue(AppDriver.describe(a), a instanceof LoginActivity);
		assertNull(RuntimeContext.getSharedPreferences().getString("string_session_id", null));
		// The old session is refused on the server with iRet -105, so logout ended it there as
		// well.
		assertEquals(-105, me.post("user/info_v2").get("iRet").getAsInt());
		// J35: the user agreement from the login page (once home's pending location report has
		// come back refused and opened the login page again)
		while (System.currentTimeMillis() < MyVideoJobsTest.homeAt + 3500) a = driver.run(100);
		MyVideoJobsTest.click(a, R.id.protocol);
		a = driver.run(500);
		assertTrue(AppDriver.describe(a), a instanceof WebViewActivity);
		assertEquals("用户协议", ((TextView) a.findViewById(R.id.tv_header_title)).getText().toString());
		// The agreement page loads the same URL that the update download used.
		assertEquals(Constants.PROTOCAL_URL, shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void shareStatsCardAndInvitationPoster() throws Exception {
		Peer me = Peer.login(AppDriver.server(), "13900016202", "Sha");
		Peer friend = Peer.login(AppDriver.server, "13900016205", "Friend");
		// a friend: both have written
		me.post("im/send", "token", imToken(me), "target_id", friend.uid, "object_name", "RC:TxtMsg", "content", "hi");
		friend.post("im/send", "token", imToken(friend), "target_id", me.uid, "object_name", "RC:TxtMsg", "content", "hi");
		Activity home = MyVideoJobsTest.home(driver, me);
		Activity a = drawer(home, R.id.btn_slide_menu_share);
		assertTrue(AppDriver.describe(a), a instanceof ShareActivity);
		String card = AppDriver.describe(a);
		// The card text shows 0 people met and 1 friend made, matching the single mutual exchange.
		assertTrue(card, card.contains("遇见0位有趣的人") && card.contains("结识了1位好友"));
		// Both WeChat buttons, chat and moments, must start WXEntryActivity; after each one the
		// app runs 300 ms to come back to the share screen.
		for (int id : new int[]{R.id.ibtn_share_weixin, R.id.ibtn_share_circle}) {
			MyVideoJobsTest.click(a, id);
			Intent wx = nextStarted();
			assertNotNull(wx);
			assertTrue(wx.getComponent().getClassName().endsWith("WXEntryActivity"));
			a = driver.run(300);
		}
		MyVideoJobsTest.click(a, R.id.btn_exit);
		a = driver.run(300);
		// The exit button finishes the share screen and returns to the same home activity.
		assertEquals(home, a);

		a = drawer(home, R.id.btn_slide_menu_invitation);
		assertTrue(AppDriver.describe(a), ((FragmentActivity) a).getSupportFragmentManager().getFragments().get(0) instanceof InvitationFragment);
		// The poster loads asynchronously, so this waits up to 30 steps of 100 ms for share_ll to
		// become visible.
		for (int i = 0; i < 30 && a.findViewById(R.id.share_ll).getVisibility() != View.VISIBLE; i++) driver.run(100);
		assertNotNull(((ImageView) a.findViewById(R.id.share_invitation_iv)).getDrawable());
		MyVideoJobsTest.click(a, R.id.wx_btn);
		// The poster's WeChat button starts an activity, which is peeked without being consumed.
		assertNotNull(nextStarted());
		a = driver.run(300);
		MyVideoJobsTest.click(a, R.id.finish_btn);
		assertEquals(home, driver.run(300));
	}

	@Test
	public void helpPageLinksBackAndClose() throws Exception {
		Peer me = Peer.login(AppDriver.server(), "13900016203", "Web");
		Activity a = drawer(MyVideoJobsTest.home(driver, me), R.id.btn_slide_menu_question);
		assertTrue(AppDriver.describe(a), a instanceof WebViewActivity);
		WebView web = a.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(Constants.HELP_URL, shadow.getLastLoadedUrl());
		// The help page is loaded with the session id set as the sessionid cookie for its URL.
		String cookie = CookieManager.getInstance().getCookie(Constants.HELP_URL);
		assertTrue(cookie, cookie.contains("sessionid=" + RuntimeContext.getSharedPreferences().getString("string_session_id", "?")));
		// the page as the server serves it, with the app's cookies
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.HELP_URL).openConnection();
		c.setRequestProperty("Cookie", cookie);
		String page;
		try (InputStream in = c.getInputStream()) {
			// The \A delimiter makes Scanner return the whole stream as a single token.
			page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		assertTrue(page, page.contains("onething://closeWebview"));
		// a link opens in place (the shadow keeps the engine's history as the test pushes it);
		// back walks the history, then the page closes itself
		shadow.pushEntryToHistory(Constants.HELP_URL);
		// The client returns true and loads the link in the same WebView instead of leaving the
		// app.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, Constants.FEEDBACK_URL));
		assertEquals(Constants.FEEDBACK_URL, shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory(Constants.FEEDBACK_URL);
		a.onBackPressed();
		// Back with history left calls goBack once and keeps the activity open.
		assertFalse(a.isFinishing());
		assertEquals(1, shadow.getGoBackInvocations());
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "onething://closeWebview");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}
}
