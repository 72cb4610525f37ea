/*
 * Tests the profile editor opened from the recorder, and the crop screen, under Robolectric
 * against the stub server. The tests reuse MyVideoJobsTest's home, click and end helpers, so they
 * share its launch path and teardown. Edits are made through the popups, wheels, tag lists and
 * dialogs, then checked against the server's user row and the recorder's summary once the editor
 * returns.
 */
package com.welnora.beautify;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirovio.lib.view.date.WheelDatePicker;
import com.welnora.beautify.activity.CropActivity;
import com.welnora.beautify.activity.ProfileActivity;
import com.welnora.beautify.activity.RecordVideoActivity;
import com.welnora.beautify.fragment.CropFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	final AppDriver driver = new AppDriver();

	@After
	public void tearDown() {
		MyVideoJobsTest.end(driver);
	}

	/**
	 * Takes the most recent popup window from the application shadow and fails unless it is
	 * showing; callers then search its content view.
	 */
	static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p != null && p.isShowing());
		return p.getContentView();
	}

	/**
	 * Scans only the direct children of the layout. A child matches if it is itself a TextView or
	 * holds a tv_tag, and its text equals the given text exactly; the first match is returned.
	 */
	static View tag(Activity a, int layout, String text) {
		ViewGroup g = a.findViewById(layout);
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			TextView t = v instanceof TextView ? (TextView) v : (TextView) v.findViewById(R.id.tv_tag);
			if (t != null && text.equals(t.getText().toString())) return v;
		}
		throw new AssertionError(text + " not in " + AppDriver.describe(a));
	}

	@Test
	public void editProfileFromRecorder() throws Exception {
		Peer me = Peer.login(AppDriver.server(), "13900016101", "Old");
		Activity a = MyVideoJobsTest.home(driver, me);
		MyVideoJobsTest.click(a, R.id.btn_me);
		a = driver.run(1000);
		Activity recorder = a;
		MyVideoJobsTest.click(a, R.id.btn_edit_user_info);
		MyVideoJobsTest.click(a, R.id.btn_edit_user_info);
		// Keeps the intent that started the editor so its result can be handed back to the
		// recorder after saving.
		Intent edit = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		a = driver.run(1000);
		assertTrue(AppDriver.describe(a), a instanceof ProfileActivity);
		// nickname
		MyVideoJobsTest.click(a, R.id.rl_nick);
		a = driver.run(300);
		((EditText) a.findViewById(R.id.et_profile_nick)).setText("  New 100% Nick ");
		MyVideoJobsTest.click(a, R.id.tv_header_right_entry);
		a = driver.run(300);
		assertEquals("New 100% Nick", ((TextView) a.findViewById(R.id.et_setting_profile_nick)).getText().toString());
		// sex: chosen once, at the first login, then locked
		assertEquals(View.GONE, a.findViewById(R.id.img_setting_profile_sex_arrow).getVisibility());
		// The sex row has no click listener, so performClick returns false and the arrow stays
		// hidden.
		assertFalse(a.findViewById(R.id.rl_profile_sex).performClick());
		// birthday
		MyVideoJobsTest.click(a, R.id.rl_profile_bir);
		View bir = popup();
		WheelDatePicker wheel = bir.findViewById(R.id.wd_bir);
		NumberPicker year = wheel.findViewById(R.id.wv_year), month = wheel.findViewById(R.id.wv_month), day = wheel.findViewById(R.id.wv_day);
		// With no birthday set, the wheel opens on 1995.
		assertEquals(1995, year.getValue());
		year.setValue(2000);
		// NumberPicker.setValue does not call the change listener, so each change is passed to the
		// wheel by hand. The old values 1995, 1 and 1 are the values each wheel started from.
		wheel.onValueChange(year, 1995, 2000);
		month.setValue(3);
		wheel.onValueChange(month, 1, 3);
		day.setValue(25);
		wheel.onValueChange(day, 1, 25);
		assertEquals("白羊座", ((TextView) bir.findViewById(R.id.tv_pop_xingzuo)).getText().toString());
		String age = ((TextView) bir.findViewById(R.id.tv_pop_age)).getText().toString();
		bir.findViewById(R.id.tv_commit).performClick();
		// The summary joins the age the popup computed, 岁, a space and the constellation for 25
		// March.
		assertEquals(age + "岁 白羊座", ((TextView) a.findViewById(R.id.tv_setting_profile_add_bir)).getText().toString());
		// tags: choose one recommended, add a custom one
		MyVideoJobsTest.click(a, R.id.rl_profile_tag);
		a = driver.run(1000);
		tag(a, R.id.fl_profile_tag_recommend, "吃货").performClick();
		// The +自定义 entry in the selected list opens the field for a tag of one's own.
		tag(a, R.id.fl_profile_tag_select, "+自定义").performClick();
		a = driver.run(300);
		((EditText) a.findViewById(R.id.et_profile_tag_add)).setText("爱猫");
		MyVideoJobsTest.click(a, R.id.btn_profile_tag_add);
		a = driver.run(300);
		tag(a, R.id.fl_profile_tag_select, "爱猫");
		MyVideoJobsTest.click(a, R.id.tv_header_left_entry);
		a = driver.run(300);
		// Going back from the tag screen shows the count of chosen tags in the summary: one
		// recommended and one custom make 2.
		assertEquals("你选择了2个标签", ((TextView) a.findViewById(R.id.tv_setting_profile_add_tag)).getText().toString());
		// leaving with changes asks first; "取消" stays
		MyVideoJobsTest.click(a, R.id.tv_header_left_entry_cancel);
		android.app.Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否放弃本次修改", ((TextView) ask.findViewById(R.id.tv_dialog_message)).getText().toString());
		ask.findViewById(R.id.btn_dialog_left).performClick();
		// The left button of the confirmation dialog closes it and keeps the editor open, with the
		// edits still pending.
		assertFalse(ask.isShowing() || a.isFinishing());
		MyVideoJobsTest.click(a, R.id.tv_header_right_entry);
		a = driver.run(1000);
		assertTrue(AppDriver.describe(a), a instanceof RecordVideoActivity);
		// The recorder gets a cancelled result for the saved intent, as it would when the editor
		// returns; its summary is then checked below.
		shadowOf(recorder).receiveResult(edit, Activity.RESULT_CANCELED, null); // the host hands the result back
		Map<String, Object> user = AppDriver.server.user(Integer.parseInt(me.uid));
		// The custom tag is stored before the recommended one, and the birthday is stored as
		// 2000-3-25 without zero padding. The recorder's line puts three spaces between the age
		// and the constellation.
		assertEquals("[爱猫, 吃货]", String.valueOf(user.get("tags1")));
		assertEquals(user.get("age") + "岁   白羊座", ((TextView) a.findViewById(R.id.text_age_constellation_address)).getText().toString());
		assertEquals("New 100% Nick", user.get("nickname"));
		assertEquals("2000-3-25", user.get("birthday"));
	}

	/** Runs the launch home and opens the profile editor from the recorder. */
	private Activity editor(Peer me) throws Exception {
		Activity a = MyVideoJobsTest.home(driver, me);
		MyVideoJobsTest.click(a, R.id.btn_me);
		a = driver.run(1000);
		MyVideoJobsTest.click(a, R.id.btn_edit_user_info);
		MyVideoJobsTest.click(a, R.id.btn_edit_user_info);
		a = driver.run(1000);
		assertTrue(AppDriver.describe(a), a instanceof ProfileActivity);
		return a;
	}

	@Test
	public void birthdayDoneWithoutTurningTheWheelKeepsIt() throws Exception {
		Peer me = Peer.login(AppDriver.server(), "13900016102", null);
		// Sets the birthday through the peer before launch, so the wheel opens on 2000 and not on
		// 1995.
		me.post("user/update_v2", "nickname", "Born", "sex", "1", "birthday", "2000-3-25");
		Activity a = editor(me);
		MyVideoJobsTest.click(a, R.id.rl_profile_bir);
		// Confirms the popup without moving any wheel; the reopened popup must still show 2000, so
		// an untouched wheel leaves the stored date alone.
		popup().findViewById(R.id.tv_commit).performClick();
		MyVideoJobsTest.click(a, R.id.tv_header_right_entry);
		a = driver.run(1000);
		assertTrue(AppDriver.describe(a), a instanceof RecordVideoActivity);
		MyVideoJobsTest.click(a, R.id.btn_edit_user_info);
		a = driver.run(1000);
		MyVideoJobsTest.click(a, R.id.rl_profile_bir);
		assertEquals(2000, ((NumberPicker) popup().findViewById(R.id.wv_year)).getValue());
	}

	@Test
	public void tagRemovedBeforeRecommendedTagsLoadCanBeChosenThere() throws Exception {
		Peer me = Peer.login(AppDriver.server(), "13900016103", null);
		// The tags are sent as a Base64 string of a JSON array holding one tag.
		me.post("user/update_v2", "nickname", "Tagged", "sex", "1", "tags1",
				java.util.Base64.getEncoder().encodeToString("[\"吃货\"]".getBytes("UTF-8")));
		Activity a = editor(me);
		MyVideoJobsTest.click(a, R.id.rl_profile_tag);
		((FragmentActivity) a).getSupportFragmentManager().executePendingTransactions();
		// The stored tag is removed from the selected list before the recommended list has loaded;
		// after loading, it can be picked again there, leaving one selected tag.
		tag(a, R.id.fl_profile_tag_select, "吃货").performClick();
		a = driver.run(1000);
		tag(a, R.id.fl_profile_tag_recommend, "吃货").performClick();
		tag(a, R.id.fl_profile_tag_select, "吃货");
		assertEquals("已选标签(1)", ((TextView) a.findViewById(R.id.tv_have_selected)).getText().toString());
	}

	@Test
	public void cropReturnsJpegPathAndCancelReturnsNothing() throws Exception {
		File src = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(src)) {
			// A 400 × 300 PNG gives the crop screen a picture it can decode.
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).putExtra(CropFragment.EXTRA_FILE, src.getPath());
		Activity a = driver.launch(intent);
		MyVideoJobsTest.click(a, R.id.tv_commit);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// On commit the result's data extra is a path to a non-empty JPEG file.
		File out = new File(shadowOf(a).getResultIntent().getStringExtra("data"));
		assertTrue(out.getName().endsWith(".jpg") && out.length() > 0);
		// The same intent is launched again; cancelling sets RESULT_CANCELED and leaves no result
		// intent.
		a = driver.launch(intent);
		MyVideoJobsTest.click(a, R.id.tv_cancel);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertNull(shadowOf(a).getResultIntent());

		// a file that is not a picture (which a device does not decode): the crop screen shows with no picture, and both buttons end it
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
		java.nio.file.Files.write(text.toPath(), "not a picture".getBytes());
		// Only the file extra changes; the reused intent still targets the crop activity.
		intent.putExtra(CropFragment.EXTRA_FILE, text.getPath());
		for (int button : new int[]{R.id.tv_commit, R.id.tv_cancel}) {
			a = driver.launch(intent);
			MyVideoJobsTest.click(a, button);
			assertTrue(a.isFinishing());
		}
	}
}
