package com.welnora.beautify;

import android.support.v4.app.FragmentActivity;

import com.welnora.beautify.activity.MainActivity;
import com.welnora.beautify.fragment.VideoSelectFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launchWithStoredSessionReachesHomeDeck() throws Exception {
		Peer me = Peer.login(AppDriver.server(), "13900000001", "Me");
		AppDriver.signIn(me);
		AppDriver driver = new AppDriver();
		driver.launchSplash(null);
		FragmentActivity top = (FragmentActivity) driver.run(5000);
		assertTrue(AppDriver.describe(top), top instanceof MainActivity
				&& ((MainActivity) top).mNavigator.getTopFragment() instanceof VideoSelectFragment);
	}
}
