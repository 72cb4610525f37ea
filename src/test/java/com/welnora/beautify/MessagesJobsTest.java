/*
 * Drives the app's messaging screens end to end under Robolectric: accounts log in on the server
 * from AppDriver.server(), other accounts send IM messages through server posts, and the app is
 * then launched signed in as one account so its activities and views can be checked. Each test
 * reaches the app through home(), which runs the splash to MainActivity and copies the app's
 * session and csrf back into the Peer. Any later post by that Peer then carries the app's session.
 * await() advances the driver in 100 ms steps until a condition holds, and tearDown disconnects
 * the IM client after every test.
 */
package com.welnora.beautify;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mirovio.lib.RuntimeContext;
import com.welnora.beautify.activity.ConversationActivity;
import com.welnora.beautify.activity.ConversationListActivity;
import com.welnora.beautify.activity.DetailActivity;
import com.welnora.beautify.activity.RecordVideoActivity;
import com.welnora.beautify.activity.MainActivity;
import com.welnora.beautify.permission.PermissionsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {

	/**
	 * JUnit builds a new instance for every test method, so each test starts with its own driver.
	 */
	private final AppDriver driver = new AppDriver();

	@After
	public void tearDown() {
		// RongIM.getInstance() is a process-wide singleton, so its connection would otherwise
		// carry into the next test.
		RongIM.getInstance().disconnect();
	}

	private static String imToken(Peer p) throws Exception {
		// The uid is kept as a string and parsed for the server lookup, so a non-numeric uid
		// throws NumberFormatException here.
		return (String) AppDriver.server().user(Integer.parseInt(p.uid)).get("im_token");
	}

	/** The peer writes to the app's user through the IM server, as a second phone would. */
	private static JsonObject say(Peer from, Peer to, String text) throws Exception {
		// The sender's own token authenticates the post, and object_name names the IM kit's
		// TextMessage class as the message type.
		return from.post("im/send", "token", imToken(from), "target_id", to.uid,
				"object_name", "io.rong.imlib.model.TextMessage", "content", text);
	}

	private static JsonObject conversations(Peer p) throws Exception {
		// Only the data object is returned; callers read its conversations array and each entry's
		// unread count.
		return p.post("im/conversations", "token", imToken(p)).getAsJsonObject("data");
	}

	/** Launches the app with me's stored session and runs it to the home deck; me then signs with the app's new session. */
	private Activity home(Peer me) {
		// Must run before launchSplash, so the app starts with me's stored session.
		AppDriver.signIn(me);
		driver.launchSplash(null);
		Activity top = await(() -> driver.top() instanceof MainActivity);
		// The failure message is the screen description, so a wrong landing screen is shown in the
		// report.
		assertTrue(AppDriver.describe(top), top instanceof MainActivity);
		// Read only once MainActivity is on top, after the app has stored its values; a missing
		// key gives the empty string.
		me.session = RuntimeContext.getSharedPreferences().getString("string_session_id", "");
		me.csrf = RuntimeContext.getSharedPreferences().getString("string_csrf", "");
		return top;
	}

	/** Runs the app until the condition holds (the IM stand-in polls on the wall clock), at most 10 s of its clock. */
	private Activity await(java.util.function.BooleanSupplier condition) {
		// The condition is checked before each run, so a condition that already holds costs no
		// time. The top activity is returned whether or not it ever held, so callers assert
		// afterwards.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) driver.run(100);
		return driver.top();
	}

	private Activity chatOpened() {
		// A ConversationActivity on top is not enough; waiting for rl_profile to be visible makes
		// header assertions run after it is shown.
		return await(() -> driver.top() instanceof ConversationActivity && driver.top().findViewById(R.id.rl_profile).getVisibility() == View.VISIBLE);
	}

	private static void clickInPopup(int id) {
		// Takes the application's most recent popup, so the click that opens it must come just
		// before; the assertion fails if it was already dismissed.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(id).performClick();
	}

	@Test
	public void conversationListShowsUnreadAndMarksAllRead() throws Exception {
		Peer me = Peer.login(AppDriver.server(), "13915000001", "Me");
		Peer lily = Peer.login(AppDriver.server(), "13915000002", "Lily");
		// Sent before launch, so the message is waiting unread when the app starts.
		say(lily, me, "hello there");
		Activity main = home(me);
		await(() -> main.findViewById(R.id.slide_menu_message_dot).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.start_title_left_message_tips).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.slide_menu_message_dot).getVisibility());

		RongIM.getInstance().disconnect(); // the IM connection has dropped: the list connects again
		main.findViewById(R.id.btn_slide_menu_conversation_layout).performClick();
		// The list is matched by its description rather than by class, because the message text
		// appears only after the reconnect delivers it.
		Activity list = await(() -> AppDriver.describe(driver.top()).contains("hello there"));
		String screen = AppDriver.describe(list);
		// The trailing 1 is the unread badge for the single message.
		assertTrue(screen, list instanceof ConversationListActivity && screen.endsWith("[返回, 消息列表, Lily, hello there, 1]"));

		list.findViewById(R.id.iv_header_right_entry).performClick();
		// On the list screen, this menu item clears the unread count: the badge disappears and the
		// server reports 0.
		clickInPopup(R.id.btn_conversion_profile);
		await(() -> AppDriver.describe(list).endsWith("hello there]"));
		// The server's unread count is checked as well as the screen, so a badge hidden only in
		// the UI would fail.
		assertEquals(0, conversations(me).getAsJsonArray("conversations").get(0).getAsJsonObject().get("unread").getAsInt());
		assertTrue(AppDriver.describe(list).endsWith("[返回, 消息列表, Lily, hello there]"));

		list.findViewById(R.id.tv_header_left_entry).performClick();
		// Back returns to MainActivity within 1 s of driver time, and both unread markers are gone
		// there.
		assertTrue(driver.run(1000) instanceof MainActivity);
		assertEquals(View.GONE, main.findViewById(R.id.start_title_left_message_tips).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.slide_menu_message_dot).getVisibility());

		// A message from a third account lights the dot again, so clearing it did not switch it
		// off for good.
		say(Peer.login(AppDriver.server(), "13915000003", "Kim"), me, "hi from Kim");
		await(() -> main.findViewById(R.id.slide_menu_message_dot).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.slide_menu_message_dot).getVisibility());
	}

	/** A user who has a birthday (age and constellation) and is online and idle (heartbeat 1). */
	private static Peer onlinePeer(String phone, String nickname) throws Exception {
		// Logs in with no nickname and sets it through update_v2. The birthday 1998-08-08 falls in
		// 狮子座 (Leo), which the chat header is later checked for.
		Peer p = Peer.login(AppDriver.server(), phone, null);
		p.post("user/update_v2", "nickname", nickname, "sex", "2", "birthday", "1998-08-08");
		p.connect();
		return p;
	}

	/** The chat's list of messages and its input bar (EditText, send Button), as the IM kit lays them out. */
	private static ViewGroup chat(Activity a) {
		// Child 0 is the message ListView and child 1 the input bar, as the indexes below rely on.
		return (ViewGroup) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.conversation).getView();
	}

	private static EditText input(Activity a) {
		return (EditText) ((ViewGroup) chat(a).getChildAt(1)).getChildAt(0);
	}

	/** The portrait of the message row at position (the view the user taps beside a bubble). */
	private static View portrait(Activity a, int position) {
		ListView list = (ListView) chat(a).getChildAt(0);
		// A row is built from the adapter with no convertView, so it works whichever rows are laid
		// out on screen.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
		// The portrait is child 0 when that is an ImageView, otherwise child 1.
		return row.getChildAt(0) instanceof ImageView ? row.getChildAt(0) : row.getChildAt(1);
	}

	private static Intent nextStarted() {
		// Each call removes one started intent from the queue, so calls whose result is ignored
		// clear an intent out of the way.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void privateChatLocksAfterFirstMessageUntilThePeerReplies() throws Exception {
		Peer me = Peer.login(AppDriver.server(), "13915000011", "Me");
		Peer amy = onlinePeer("13915000012", "Amy");
		Activity main = home(me);
		RongIM.getInstance().startConversation(main, Conversation.ConversationType.PRIVATE, amy.uid, "");
		Activity chat = chatOpened();
		String screen = AppDriver.describe(chat);
		// Age and constellation come from the birthday set in onlinePeer.
		assertTrue(screen, chat instanceof ConversationActivity && screen.contains("Amy") && screen.contains("岁") && screen.contains("狮子座"));
		assertTrue(chat.findViewById(R.id.btn_date).isEnabled());
		assertTrue(input(chat).isEnabled());

		input(chat).setText("Hi Amy");
		((ViewGroup) chat(chat).getChildAt(1)).getChildAt(1).performClick();
		// After the first message the input turns disabled, and the server confirms the peer
		// received it.
		await(() -> !input(chat).isEnabled());
		assertTrue(amy.post("im/pull", "token", imToken(amy), "after", "0").toString().contains("Hi Amy"));
		assertFalse(input(chat).isEnabled());
		// The hint reads "you can keep sending only after the other side replies".
		assertEquals("对方回复后才能继续发送", input(chat).getHint().toString());
		driver.run(1000); // past the home's one-time unread check: the dot below shows Kim's message received
		say(Peer.login(AppDriver.server(), "13915000013", "Kim"), me, "hi from Kim"); // another user's message does not unlock Amy's chat
		await(() -> main.findViewById(R.id.slide_menu_message_dot).getVisibility() == View.VISIBLE);
		assertFalse(input(chat).isEnabled());

		say(amy, me, "Hi yourself");
		// Only a reply from this same peer enables the input again.
		await(() -> input(chat).isEnabled());
		assertTrue(input(chat).isEnabled());
		assertTrue(AppDriver.describe(chat).contains("Hi yourself"));
		amy.close();
	}

	@Test
	public void chatFromTheListShowsTacitDegreePortraitsAndDate() throws Exception {
		Peer me = Peer.login(AppDriver.server(), "13915000021", "Me");
		Peer eve = onlinePeer("13915000022", "Eve");
		// Sets the tacit degree between the two accounts to 6, which both the list row and the
		// chat header show.
		AppDriver.server().tacitCall(Integer.parseInt(me.uid), Integer.parseInt(eve.uid), 6);
		// A call record with call_time 125 seconds is shown as 通话时长 02:05, since 125 = 2×60 + 5.
		eve.post("im/send", "token", imToken(eve), "target_id", me.uid,
				"object_name", "com.welnora.beautify.IM.VideoHistoryMessage", "content", "{\"call_time\":125}");
		say(eve, me, "nice to meet you");
		Activity main = home(me);
		main.findViewById(R.id.btn_slide_menu_conversation_layout).performClick();
		Activity list = await(() -> AppDriver.describe(driver.top()).contains("默契度 6"));
		assertTrue(AppDriver.describe(list), AppDriver.describe(list).contains("默契度 6"));
		ListView rows = (ListView) ((FragmentActivity) list).getSupportFragmentManager().findFragmentById(R.id.conversationlist).getView();
		// Clicks row 0 with a null view, which is enough to open the conversation.
		rows.performItemClick(null, 0, 0);
		Activity chat = chatOpened();
		assertTrue(AppDriver.describe(chat), chat instanceof ConversationActivity);
		TextView degree = chat.findViewById(R.id.text_tacit_degree);
		assertEquals(View.VISIBLE, degree.getVisibility());
		assertEquals("6", degree.getText().toString());
		await(() -> AppDriver.describe(chat).contains("通话时长 02:05, nice to meet you"));
		assertTrue(AppDriver.describe(chat), AppDriver.describe(chat).contains("通话时长 02:05, nice to meet you"));

		input(chat).setText("you too");
		((ViewGroup) chat(chat).getChildAt(1)).getChildAt(1).performClick();
		await(() -> AppDriver.describe(chat).contains("you too"));
		assertTrue(input(chat).isEnabled());

		// Rows are 0 the call record, 1 the peer's text and 2 the sent "you too". The peer's
		// portrait opens DetailActivity and the user's own portrait opens RecordVideoActivity for
		// a result.
		portrait(chat, 1).performClick();
		Intent detail = nextStarted();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		portrait(chat, 2).performClick();
		Intent record = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(RecordVideoActivity.class.getName(), record.getComponent().getClassName());
		// The same start is also queued on the application; consuming it here keeps the next
		// nextStarted() pointing at the following start.
		nextStarted();

		chat.findViewById(R.id.btn_date).performClick();
		// Without CAMERA and RECORD_AUDIO granted, the date button first asks for them through
		// PermissionsActivity.
		assertEquals(PermissionsActivity.class.getName(), shadowOf(chat).getNextStartedActivityForResult().intent.getComponent().getClassName());
		nextStarted();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		chat.findViewById(R.id.btn_date).performClick();
		Intent date = nextStarted();
		// Once the permissions are granted, the same button opens DetailActivity with the to_data
		// extra.
		assertEquals(DetailActivity.class.getName(), date.getComponent().getClassName());
		assertEquals("to_data", date.getStringExtra("to_data"));
		eve.close();
	}

	@Test
	public void callRecordsThatAreNotADurationShowTheirText() throws Exception {
		Peer me = Peer.login(AppDriver.server(), "13915000051", "Me");
		Peer ann = Peer.login(AppDriver.server(), "13915000052", "Ann");
		String record = "com.welnora.beautify.IM.VideoHistoryMessage";
		// None of these contents is JSON with a call_time, and the last is an empty object; each
		// is shown as its raw text.
		ann.post("im/send", "token", imToken(ann), "target_id", me.uid, "object_name", record, "content", "ended");
		me.post("im/send", "token", imToken(me), "target_id", ann.uid, "object_name", record, "content", "missed");
		me.post("im/send", "token", imToken(me), "target_id", ann.uid, "object_name", record, "content", "{}");
		Activity main = home(me);
		RongIM.getInstance().startConversation(main, Conversation.ConversationType.PRIVATE, ann.uid, "");
		Activity chat = chatOpened();
		await(() -> AppDriver.describe(chat).contains("{}"));
		// Both received and sent records appear in the order they were sent.
		assertTrue(AppDriver.describe(chat), AppDriver.describe(chat).contains("ended, missed, {}"));
	}

	@Test
	public void chatMenuViewsProfileAndBlocksAndDeletes() throws Exception {
		Peer me = Peer.login(AppDriver.server(), "13915000031", "Me");
		Peer bob = onlinePeer("13915000032", "Bob");
		say(bob, me, "buy my stuff");
		Activity main = home(me);
		RongIM.getInstance().startConversation(main, Conversation.ConversationType.PRIVATE, bob.uid, "");
		Activity chat = chatOpened();

		chat.findViewById(R.id.iv_header_right_entry).performClick();
		clickInPopup(R.id.btn_conversion_profile);
		Intent profile = nextStarted();
		assertEquals(DetailActivity.class.getName(), profile.getComponent().getClassName());

		chat.findViewById(R.id.iv_header_right_entry).performClick();
		// Delete asks for confirmation; btn_dialog_right confirms it.
		clickInPopup(R.id.btn_conversion_del);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
		// The chat finishes at once, before the server requests complete.
		assertTrue(chat.isFinishing());
		await(() -> driver.top() instanceof MainActivity);
		// the app sends the three requests without waiting for them
		for (int i = 0; i < 50 && (conversations(me).getAsJsonArray("conversations").size() > 0
				|| me.post("message/list_v2", "num", "100").getAsJsonArray("data").size() > 0); i++) driver.run(100);
		// The three effects are checked: the peer is blacklisted, the conversation is removed and
		// the message list is emptied.
		assertTrue(AppDriver.server().blacklist(Integer.parseInt(me.uid)).contains(Integer.parseInt(bob.uid)));
		assertEquals(0, conversations(me).getAsJsonArray("conversations").size());
		assertEquals(0, me.post("message/list_v2", "num", "100").getAsJsonArray("data").size());
		// Once blocked, the peer's sends are refused with a non-zero iRet.
		assertTrue(say(bob, me, "hello?").get("iRet").getAsInt() != 0);
		bob.close();
	}

	@Test
	public void chatWithAnOfflinePeerOrAnUnknownUser() throws Exception {
		Peer me = Peer.login(AppDriver.server(), "13915000041", "Me");
		Peer zoe = Peer.login(AppDriver.server(), "13915000042", "Zoe");
		Activity main = home(me);
		Locale phone = Locale.getDefault();
		Locale.setDefault(new Locale("tr", "TR")); // a phone set to Turkish
		Activity chat;
		try {
			RongIM.getInstance().startConversation(main, Conversation.ConversationType.PRIVATE, zoe.uid, "");
			chat = chatOpened();
		} finally {
			// The default locale is restored even if opening the chat fails, so later tests do not
			// run in Turkish.
			Locale.setDefault(phone);
		}
		assertTrue(AppDriver.describe(chat), AppDriver.describe(chat).contains("Zoe"));
		// This peer never called connect(), so the date button is disabled and no tacit degree is
		// shown.
		assertFalse(chat.findViewById(R.id.btn_date).isEnabled());
		assertEquals(View.GONE, chat.findViewById(R.id.text_tacit_degree).getVisibility());
		chat.findViewById(R.id.tv_header_left_entry).performClick();
		assertTrue(driver.run(500) instanceof MainActivity);

		RongIM.getInstance().startConversation(main, Conversation.ConversationType.PRIVATE, "99999", "");
		// Peeking does not consume the intent; the chat's data URI targets the unknown uid.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getData().toString().endsWith("targetId=99999"));
		// For an unknown user the app is back on MainActivity within 1.5 s of driver time.
		assertTrue(driver.run(1500) instanceof MainActivity);
	}
}
