/*
 * Launches as a returning user with no country and waits until the Deals and Free titles and a
 * known deal title are all visible at once.
 */
package de.calbezo.flavours;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import de.calbezo.app.AppHost;
import de.calbezo.app.main.MainActivity;
import de.calbezo.app.WithApiServer;

/** MEIN_BABY_123 (flavour 5): the app starts on the deals pager with the server's deals. */
@RunWith(RobolectricTestRunner.class)
public class MeinBabyTest extends WithApiServer {
	@Test
	public void startShowsTheDealsPager() {
		final MainActivity activity = FlavourHost.start(null, null);
		AppHost.waitUntil("deals pager", () -> AppHost.visibleTexts(activity).containsAll(Arrays.asList("Deals", "Free", "Wireless headphones for 39.99")));
	}
}
