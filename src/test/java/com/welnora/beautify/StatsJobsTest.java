package com.welnora.beautify;

import android.content.Intent;

import com.mirovio.lib.util.AppInfoUtil;
import com.welnora.beautify.activity.LoginActivity;
import com.welnora.beautify.request.ActionReportTask;
import com.welnora.stat.StatManager;
import com.welnora.stat.db.StatDBManager;
import com.welnora.stat.db.StatData;
import com.welnora.stat.util.StatFileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J39: stats events kept in the database, batched into files and uploaded; immediate events and action reports. */
@RunWith(RobolectricTestRunner.class)
public class StatsJobsTest {

	private final AppDriver driver = new AppDriver();
	private final String mark = "m" + System.nanoTime();

	@After
	public void tearDown() {
		StatManager.setIsAutoReportOnlyWifi(false);
	}

	/**
	 * Each earlier test's App left a stats timer whose first run comes 10 s after its start and
	 * would drain this test's events into that App's own folder: let those runs pass first.
	 */
	private static void afterEarlierTimers() throws InterruptedException {
		Thread.sleep(10500);
	}

	private void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 50 && !done.call(); i++) driver.run(100);
		assertTrue(done.call());
	}

	private int received(String event, String mark) throws Exception {
		int n = 0;
		for (Map<String, Object> e : AppDriver.server().stats()) {
			if (event.equals(e.get("miu_ch")) && (mark == null || mark.equals(e.get("mark")))) n++;
		}
		return n;
	}

	private static File statDir() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "stat");
	}

	/** The stat files that hold this test's events. */
	private List<File> filesWithMark() {
		List<File> l = new ArrayList<>();
		File[] all = statDir().listFiles();
		for (File f : all == null ? new File[0] : all) {
			if (StatFileUtil.getFileContent(f, "UTF-8").contains(mark)) l.add(f);
		}
		return l;
	}

	@Test
	public void loginButtonEventIsStoredThenUploaded() throws Exception {
		afterEarlierTimers();
		final int before = received("b_ph_001", null);
		driver.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class))
				.findViewById(R.id.btn_login_phone).performClick();
		List<String> stored = new ArrayList<>();
		for (StatData d : StatDBManager.getInstance().findAllDatas()) stored.add(d.getEventId());
		assertTrue(stored.toString(), stored.contains("b_ph_001"));

		StatManager.getInstance().reportNow();
		until(() -> received("b_ph_001", null) > before);
		assertTrue(StatDBManager.getInstance().findAllDatas().isEmpty());
	}

	@Test
	public void eventsAreSplitIntoFilesUploadedAndDeletedButARefusedFileIsKept() throws Exception {
		afterEarlierTimers();
		File refused = new File(statDir(), "stat_00000000000000000.txt");
		StatFileUtil.saveStringToFile(refused, "not a stats line\n", "UTF-8");
		Map<String, String> params = new HashMap<>();
		params.put("mark", mark);
		params.put("pad", String.join("", Collections.nCopies(1000, "x")));
		for (int i = 0; i < 70; i++) App.report("t_v_sel", params);

		// wifi only, on a mobile network: the events go to files, which wait
		StatManager.setIsAutoReportOnlyWifi(true);
		StatManager.getInstance().reportNow();
		until(() -> filesWithMark().size() >= 2);
		int lines = 0;
		for (File f : filesWithMark()) {
			assertTrue(f.getName(), f.getName().matches("stat_\\d{17}\\.txt") && f.length() < 60 * 1024);
			lines += StatFileUtil.getFileContent(f, "UTF-8").split("\n").length;
		}
		assertEquals(70, lines);
		assertEquals(0, received("t_v_sel", mark));

		StatManager.setIsAutoReportOnlyWifi(false);
		StatManager.getInstance().reportNow();
		until(() -> received("t_v_sel", mark) == 70 && filesWithMark().isEmpty());
		assertTrue(refused.exists());
		refused.delete();
	}

	@Test
	public void immediateEventAndActionReportReachTheServer() throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("mark", mark);
		StatManager.getInstance().statEventNow("v_now", params);
		ActionReportTask.ActionReport("v_share", params);
		until(() -> received("v_now", mark) == 1 && received("v_share", mark) == 1);
		for (Map<String, Object> e : AppDriver.server().stats()) {
			if (mark.equals(e.get("mark"))) assertEquals(AppInfoUtil.getVersionName(RuntimeEnvironment.getApplication()), e.get("appversion"));
		}
	}
}
