/*
 * Robolectric tests drive the personal feed and a deal page against the local API server from
 * WithApiServer, then read what that server stored for this app's device. Each test first hands
 * PushReceiverService a token and waits for FilterManager to hold a device id, because the keyword
 * and push changes are checked on the server's record for that id. Server-side checks go through
 * device(), which reads the shared api maps under the api lock and matches JSON substrings, so
 * they depend on the server's compact field order. Preferences are reset after every test.
 */
package de.calbezo.app.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.chip.Chip;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.calbezo.app.AppHost;
import de.calbezo.app.details.PostDetailActivity;
import de.calbezo.app.details.PostDetailsTest;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.api.dao.FilterManager;
import de.calbezo.core.api.push.PushReceiverService;
import de.calbezo.app.WithApiServer;

/** The personal feed and the device keywords it rests on. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends WithApiServer {
	@After
	public void forget() throws ReflectiveOperationException {
		AppHost.forgetPreferences();
	}

	/**
	 * Returns the server's device record for FilterManager's current id as JSON text, or the
	 * string "null" while the server has none, so the contains checks below stay false until the
	 * device appears.
	 */
	private static String device() {
		synchronized (api) {
			return String.valueOf(api.devices.get(FilterManager.getDeviceId()));
		}
	}

	/** From the empty feed's button to My feed's filter, where the user adds the keyword "laptop" and turns the editors' choice push off (both saved on the server's device); the refreshed feed lists the laptop deal and not unmatched ones. */
	@Test
	public void feedFilterKeywordIsSavedAndFiltersTheFeed() {
		final MainActivity main = PostsUi.start().get();
		Robolectric.setupService(PushReceiverService.class).onNewToken("token-feed");
		// The filter changes below are checked on the server's record for this device, so the id
		// must exist before any of them.
		AppHost.waitUntil("device registered", () -> FilterManager.getDevice().getDeviceId() != null);

		// Position 3 of the bottom navigation is the tab that shows PostsFeed; the wait below
		// confirms it.
		final View bar = PostsUi.view(main.getWindow().getDecorView(), "bottomNavigation");
		((com.aurelhubert.ahbottomnavigation.AHBottomNavigation) bar).getViewAtPosition(3).performClick();
		AppHost.waitUntil("feed", () -> PostsUi.shown(main, PostsFeed.class) != null);
		// the empty feed's button leads to the filter
		final View go = PostsUi.view(PostsUi.row(PostsUi.shown(main, PostsFeed.class), "Empty feed go"), "btGoToSettings");
		assertTrue(go.isShown());
		go.performClick();
		AppHost.waitUntil("filter", () -> PostsUi.shown(main, FeedFilter.class) != null);
		final FeedFilter filter = PostsUi.shown(main, FeedFilter.class);
		final View row = PostsUi.row(filter, "Filter keywords");
		((EditText) PostsUi.view(row, "etKeyword")).setText("laptop");
		PostsUi.view(row, "bAdd").performClick();
		// Polls the server's record rather than the UI, so the keyword counts as saved only once
		// the server holds it.
		AppHost.waitUntil("keyword saved", () -> device().contains("{\"keyword\":\"laptop\"}"));
		// the filter takes the next change once the app has the server's answer
		AppHost.waitUntil("answer", () -> FilterManager.getDevice().getKeywords() != null && FilterManager.getDevice().getKeywords().stream().anyMatch(k -> "laptop".equals(k.getKeyword())));
		PostsUi.view(PostsUi.row(filter, "Filter editors choice"), "bPush").performClick();
		AppHost.waitUntil("editors' choice push off", () -> device().contains("{\"type\":\"manual_push_enabled\",\"value\":\"\",\"enabled\":false}"));

		((TabLayout) PostsUi.view(main.getWindow().getDecorView(), "tl")).getTabAt(0).select();
		AppHost.waitUntil("feed tab", () -> PostsUi.shown(main, PostsFeed.class) != null);
		final PostsFeed feed = PostsUi.shown(main, PostsFeed.class);
		// Calls the refresh handler directly to reload the feed with the saved keyword, without a
		// pull gesture.
		feed.onRefresh();
		PostsUi.row(feed, "13-inch laptop, 16 GB RAM");
		// Checks the loaded items, not only the rows on screen, so an unmatched deal below the
		// visible area would still fail the test.
		assertTrue(feed.getItems().stream().noneMatch(p -> p.getTitle().equals("Smartphone 128 GB")));
	}

	/** On a deal page the post's tags are keyword chips; tapping one adds the keyword to the device on the push server. */
	@Test
	public void keywordChipOnDealPageFollowsTheKeyword() {
		final MainActivity main = PostsUi.start().get();
		Robolectric.setupService(PushReceiverService.class).onNewToken("token-chip");
		AppHost.waitUntil("device registered", () -> FilterManager.getDevice().getDeviceId() != null);
		final PostDetailActivity detail = PostDetailsTest.openDeal(main, "Wireless headphones for 39.99");
		// Takes the first chip of the keyword group; the test expects the deal's first tag to be
		// Headphones.
		final Chip chip = (Chip) ((ViewGroup) PostsUi.view(detail.getWindow().getDecorView(), "cgKeywords")).getChildAt(0);
		assertEquals("Headphones", chip.getText().toString());
		chip.performClick();
		AppHost.waitUntil("keyword on the device", () -> device().contains("{\"keyword\":\"Headphones\"}"));
	}
}
