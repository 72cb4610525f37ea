/*
 * Robolectric tests that queue pushes on the stub server and follow each one from the system
 * notification to the screen a tap opens. The flow is: loggedIn signs a Peer in on the server and
 * stores its session in the app, start launches the splash screen, and pushed queues a push for
 * this device's registration id and steps the app until the notification shows. Each test then
 * sends the notification's content intent and checks the top activity and pageShown. The static
 * WebsocketHelper singleton and the static App.IsForword flag outlive each test, so tearDown
 * disconnects the first and one test resets the second.
 */
package com.welnora.beautify;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.PushAgent;
import com.welnora.beautify.activity.LoginActivity;
import com.welnora.beautify.activity.MainActivity;
import com.welnora.beautify.view.FullScreenWebViewDialog;
import com.welnora.beautify.websocket.WebsocketHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J36: Umeng push notifications pulled from the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	private static final String PAGE = "http://act.example/page.html";
	/**
	 * Payload of a notify message; its tap is expected to open PAGE.
	 */
	private static final String NOTIFY = notify(PAGE);
	/** A notification's payload for its custom action (after_open go_custom). */
	private static final String CUSTOM = "{\"url\":\"" + PAGE + "\"}";
	private final AppDriver driver = new AppDriver();

	@After
	public void tearDown() {
		// The helper is a static singleton, so a connection left open would carry into the next
		// test.
		if (WebsocketHelper.mWebsocketHelper != null) WebsocketHelper.mWebsocketHelper.disconnect();
	}

	private Peer loggedIn(String phone) throws Exception {
		Peer me = Peer.login(AppDriver.server(), phone, "Push");
		AppDriver.signIn(me);
		return me;
	}

	/** The app's UmengPushInfo payload of a "notify" message. */
	private static String notify(String url) {
		return "{\"cmd\":\"notify\",\"msg_id\":7,\"url\":\"" + url + "\"}";
	}

	private Activity start() {
		driver.launchSplash(null);
		// 2500 ms gives the splash screen time to hand over to the home or login screen.
		return driver.run(2500);
	}

	private String token() {
		// The push SDK's registration id serves as the device_token that the server targets.
		return PushAgent.getInstance(RuntimeEnvironment.getApplication()).getRegistrationId();
	}

	/** Queues a push for this device on the server and lets the push stand-in pull it. */
	private Notification pushed(String... kv) throws Exception {
		// Prepends the device_token pair to the caller's pairs, so three pairs become eight
		// strings; callers must put the title pair first, since the wait below reads kv[1] as the
		// title.
		String[] args = new String[kv.length + 2];
		args[0] = "device_token";
		args[1] = token();
		System.arraycopy(kv, 0, args, 2, kv.length);
		new Peer().post("push/queue", args);
		// waits for this push, not one shown before it
		for (int i = 0; i < 100 && (notifications().isEmpty() || !kv[1].equals(shadowOf(notifications().get(0)).getContentTitle())); i++) {
			driver.run(100);
		}
		// Exactly one: a later push replaces the shown notification instead of adding a second.
		assertEquals(1, notifications().size());
		return notifications().get(0);
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static boolean pageShown() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof FullScreenWebViewDialog && d.isShowing();
	}

	@Test
	public void loggedInTokenReachesServerAndNotificationOpensHomeAndPage() throws Exception {
		Peer me = loggedIn("13917170001");
		assertTrue(AppDriver.describe(start()), driver.top() instanceof MainActivity);
		// Logging in sends the device token to the server, which stores it under this uid.
		assertEquals(token(), AppDriver.server().deviceToken(Integer.parseInt(me.uid)));

		// An older push with a different page, so the next push can be checked to replace it.
		pushed("title", "旧", "text", "旧活动", "custom", notify(PAGE + "?old"));
		Notification n = pushed("title", "活动", "text", "新活动上线", "custom", NOTIFY);
		// id 0: the latest push replaces the shown one, and its tap carries the latest page
		assertEquals("活动", shadowOf(n).getContentTitle());
		assertTrue(shadowOf(n.contentIntent).isImmutable()); // Android 12+ refuses one with no mutability flag
		// The tap carries the page under argument_key_external_url, the latest push's URL and not
		// the older one's.
		assertEquals(PAGE, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("argument_key_external_url"));
		n.contentIntent.send();
		Activity top = driver.run(500);
		assertTrue(AppDriver.describe(top), top instanceof MainActivity && pageShown());
	}

	@Test
	public void customActionTapOpensPageInForegroundOrOnReturnFromBackground() throws Exception {
		loggedIn("13917170002");
		Activity main = driver.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// An after_open of go_custom takes the tap down the custom action, whose payload holds
		// only the url.
		pushed("title", "活动", "text", "新活动上线", "custom", CUSTOM, "after_open", "go_custom").contentIntent.send();
		driver.run(200);
		assertTrue(AppDriver.describe(driver.top()), driver.top() == main && pageShown());
		// The notification is dismissed and cleared so the second push is checked on its own.
		ShadowDialog.getLatestDialog().dismiss();
		((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

		// Sends the app to the background; the tap must bring back the same MainActivity with the
		// page.
		driver.home();
		pushed("title", "活动", "text", "新活动上线", "custom", CUSTOM, "after_open", "go_custom").contentIntent.send();
		driver.run(200);
		assertTrue(AppDriver.describe(driver.top()), driver.top() == main && pageShown());
	}

	@Test
	public void customActionTapWithNoScreenOpenStartsAppThenPageOnHome() throws Exception {
		loggedIn("13917170003");
		App.IsForword = false; // no screen is open (the flag is static: earlier tests leave it set)
		pushed("title", "活动", "text", "新活动上线", "custom", CUSTOM, "after_open", "go_custom")
				.contentIntent.send();
		// With no screen open the tap starts the app from the splash screen, hence the same 2500
		// ms as start.
		Activity top = driver.run(2500);
		assertTrue(AppDriver.describe(top), top instanceof MainActivity && pageShown());
	}

	@Test
	public void loggedOutNotificationOpensLogin() throws Exception {
		driver.run(200);
		pushed("title", "活动", "text", "新活动上线", "custom", NOTIFY).contentIntent.send();
		Activity top = driver.run(500);
		// Without a session the tap lands on login and must not open the page.
		assertTrue(AppDriver.describe(top), top instanceof LoginActivity && !pageShown());
	}
}
