package de.calbezo.app.main;

import static org.junit.Assert.assertTrue;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.calbezo.app.AppHost;
import stubs.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private static ApiServer api;

	@BeforeClass
	public static void servers() {
		api = AppHost.startApi();
	}

	@AfterClass
	public static void stop() {
		api.stop();
	}

	@Test
	public void startShowsTheDealsFeedFromTheServer() {
		final MainActivity activity = AppHost.launch(null).get();
		AppHost.waitUntil("deals from the server", () -> AppHost.visibleTexts(activity).contains("Robot vacuum with mop"));
		assertTrue(AppHost.visibleTexts(activity).toString(), AppHost.visibleTexts(activity).contains("Deals"));
	}
}
