/*
 * Drives a launched MainActivity's PagerMaster with two events built from the free-deals screen
 * intent. SHOW_PAGE must select pager item 3 and load the free_deals posts. After a new post is
 * added on the server, REFRESH_PAGE must reload that list. Onboarding is marked done before the
 * launch, and the test waits for the deals feed so the pager exists before any event is sent.
 */
package de.calbezo.core.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.calbezo.app.AppHost;
import de.calbezo.app.base.Screen;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.app.WithApiServer;

/** The deals tab pager: pages shown and refreshed by event (as deep links, pushes and tabs send them). */
@RunWith(RobolectricTestRunner.class)
public class PagerMasterTest extends WithApiServer {
	@Test
	public void showPageAndRefreshPageReachTheNamedPage() {
		PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putBoolean("key_app_onboarding_done", true).commit();
		final MainActivity activity = AppHost.launch(null).get();
		AppHost.waitUntil("deals", () -> !ContentDao.getPosts("deals").isEmpty());
		final PagerMaster pager = (PagerMaster) activity.getCurrentFragment();
		pager.dispatchEventWithIntent(AppEvent.SHOW_PAGE, Screen.PAGE_FREE_DEALS.toIntent());
		AppHost.waitUntil("free tab", () -> pager.getPager().getCurrentItem() == 3);
		AppHost.waitUntil("free deals", () -> !ContentDao.getPosts("free_deals").isEmpty());

		// The server's posts map is guarded by its monitor. Post 191 is a deep copy of 118, so 118
		// stays unchanged and only the id and title differ.
		synchronized (api) {
			final JsonObject post = api.posts.get(118L).deepCopy();
			post.addProperty("id", 191);
			post.addProperty("title", "Free poster");
			api.posts.put(191L, post);
		}
		pager.dispatchEventWithIntent(AppEvent.REFRESH_PAGE, Screen.PAGE_FREE_DEALS.toIntent());
		AppHost.waitUntil("refreshed free page", () -> ContentDao.getPosts("free_deals").stream().anyMatch(p -> p.getId() == 191));
		// The refresh must reload the list without moving the pager: item 3 is still selected.
		assertEquals(3, pager.getPager().getCurrentItem());
	}
}
