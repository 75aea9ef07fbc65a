package de.calbezo.flavours;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import de.calbezo.app.AppHost;
import de.calbezo.app.main.MainActivity;
import stubs.api.ApiServer;

/** MEIN_BABY_123 (flavour 5): the app starts on the deals pager with the server's deals. */
@RunWith(RobolectricTestRunner.class)
public class MeinBabyTest {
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
	public void startShowsTheDealsPager() {
		final MainActivity activity = FlavourHost.start(null, null);
		AppHost.waitUntil("deals pager", () -> AppHost.visibleTexts(activity).containsAll(Arrays.asList("Deals", "Free", "Wireless headphones for 39.99")));
	}
}
