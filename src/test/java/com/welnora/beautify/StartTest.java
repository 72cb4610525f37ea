package com.welnora.beautify;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.mirovio.lib.RuntimeContext;
import com.welnora.beautify.activity.MainActivity;
import com.welnora.beautify.activity.SplashActivity;
import com.welnora.beautify.fragment.VideoSelectFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launchWithStoredSessionReachesHomeDeck() throws Exception {
		Peer me = Peer.login(AppDriver.server(), "13900000001", "Me");
		RuntimeContext.getSharedPreferences().edit().putBoolean("string_need_guide2", false)
				.putString("string_user_id", me.uid).putString("string_session_id", me.session)
				.putString("string_csrf", me.csrf).commit();
		AppDriver driver = new AppDriver();
		driver.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
		FragmentActivity top = (FragmentActivity) driver.run(5000);
		assertTrue(AppDriver.describe(top), top instanceof MainActivity
				&& ((MainActivity) top).mNavigator.getTopFragment() instanceof VideoSelectFragment);
	}
}
