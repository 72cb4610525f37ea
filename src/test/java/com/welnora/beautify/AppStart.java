package com.welnora.beautify;

import android.app.Activity;

import com.welnora.beautify.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test; the test command does not run it): launches SplashActivity as the
 * launcher does, lets the app run its own flow for a bounded time, prints each screen it reaches
 * and writes a screenshot of the last one to target/start.png. It runs on a phone's screen
 * (360x640 dp at xhdpi, 720x1280 px); the tests keep the one default configuration.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		AppDriver.server();
		AppDriver driver = new AppDriver();
		String last = "";
		driver.launchSplash(null);
		for (int i = 0; i < 20; i++) {
			Activity top = driver.run(500);
			String now = top == null ? "(no activity)" : AppDriver.describe(top);
			if (!now.equals(last)) System.out.println("SCREEN: " + now);
			last = now;
		}
		AppDriver.screenshot(driver.top(), "target/start.png");
		System.out.println("screenshot: target/start.png");
		AppDriver.server.stop();
	}
}
