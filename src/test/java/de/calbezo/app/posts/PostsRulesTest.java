/*
 * Robolectric tests of the rules behind the post lists: paging in the free tab, the saved deals
 * category and the grid toggle. addFree adds posts to the shared server under the api lock before
 * the app asks for them. Each test launches MainActivity through PostsUi.start or AppHost.launch,
 * so the lists load fresh. Preferences are reset after each test, which matters because two of the
 * tests write them.
 */
package de.calbezo.app.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.calbezo.app.AppHost;
import de.calbezo.app.R;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.base.Preferences;
import de.calbezo.app.WithApiServer;

/** The rules the post lists rest on: paging, category selection, grid mode. */
@RunWith(RobolectricTestRunner.class)
public class PostsRulesTest extends WithApiServer {
	@After
	public void forget() throws ReflectiveOperationException {
		AppHost.forgetPreferences();
	}

	/**
	 * Deep-copies post 118 so the fixture entry stays untouched, then gives the copy a new id,
	 * title and creation time. Ids are 3000 plus the current number of posts, so each call goes
	 * one higher as the map grows, e.g. 3020 then 3021 when 20 posts exist.
	 */
	private static void addFree(final String title, final String createdAt) {
		synchronized (api) {
			final JsonObject post = api.posts.get(118L).deepCopy();
			final long id = 3000 + api.posts.size();
			post.addProperty("id", id);
			post.addProperty("title", title);
			post.addProperty("created_at", createdAt);
			api.posts.put(id, post);
		}
	}

	/** Scrolling to the end loads the next page of 15; after a short page no further page is asked for. */
	@Test
	public void pagingLoadsOnScrollAndStopsAfterAShortPage() {
		for (int i = 1; i <= 14; i++) {
			// Dates run from 2000-01-27 for item 01 down to 2000-01-14 for item 14, so newer items
			// carry lower numbers.
			addFree(String.format("Free item %02d", i), String.format("2000-01-%02dT00:00:00+0000", 28 - i));
		}
		final MainActivity main = PostsUi.start().get();
		((TabLayout) PostsUi.view(main.getWindow().getDecorView(), "tl")).getTabAt(3).select();
		AppHost.waitUntil("free tab", () -> PostsUi.shown(main, PostsList.class) != null && "free_deals".equals(PostsUi.shown(main, PostsList.class).getCacheKey()));
		final PostsList free = PostsUi.shown(main, PostsList.class);
		PostsUi.row(free, "Free item 13");
		PostsUi.row(free, "Free item 14");
		// 16 items are a full page of 15 plus a second page of 1; that short page tells the list
		// there is nothing more.
		assertEquals(16, free.getItems().size());

		for (int i = 1; i <= 15; i++) {
			// Fifteen more old posts would fill another page, so they would show up only if
			// another page were requested.
			addFree("Old item " + i, "1999-01-01T00:00:00+0000");
		}
		final RecyclerView rv = PostsUi.view(free.getView(), "rv");
		// Twenty scrolls of 300 px reach the end of the list several times over, with an
		// always-true wait as a pause between steps.
		for (int i = 0; i < 20; i++) {
			rv.scrollBy(0, 300);
			AppHost.waitUntil("scroll", () -> true);
		}
		assertEquals(16, free.getItems().size());
	}

	/** On a later start, a saved deals category (key_deals_category) narrows the deals tab to that category and its children. */
	@Test
	public void savedDealsCategoryShowsThatCategoryWithItsChildren() {
		PostsUi.row(PostsUi.shown(PostsUi.start().get(), CategoryPosts.class), "Robot vacuum with mop");
		// The first start has already shown a loaded deals list; the category is saved only now,
		// so the next launch is the first to read it.
		Preferences.putLong(R.string.key_deals_category, 10L);
		final MainActivity main = AppHost.launch(null).get();
		final CategoryPosts deals = PostsUi.shown(main, CategoryPosts.class);
		// The cache key carries the saved category id.
		assertEquals("deals_10", deals.getCacheKey());
		PostsUi.row(deals, "Smartphone 128 GB");
		assertTrue(deals.getItems().stream().anyMatch(p -> p.getTitle().equals("Wireless headphones for 39.99")));
		assertTrue(deals.getItems().toString(), deals.getItems().stream().noneMatch(p -> p.getTitle().equals("Cordless drill set")));
	}

	/** The grid/list toggle saves grid mode and restarts on the same tab, which then lays out two columns. */
	@Test
	public void gridToggleRestartsOnTheSameTabInGridMode() {
		final MainActivity main = PostsUi.start().get();
		PostsUi.row(PostsUi.shown(main, CategoryPosts.class), "Robot vacuum with mop");
		((Toolbar) PostsUi.view(main.getWindow().getDecorView(), "toolbar")).getMenu().performIdentifierAction(R.id.action_toggle_view, 0);
		assertTrue(Preferences.isGridEnabled());
		final Intent restart = shadowOf(main).getNextStartedActivity();
		assertTrue(main.isFinishing());

		// Builds MainActivity from the intent the toggle started, as the restart would, so the tab
		// comes from that intent and the grid mode from the saved preference.
		final MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		final CategoryPosts deals = PostsUi.shown(again, CategoryPosts.class);
		PostsUi.row(deals, "Robot vacuum with mop");
		assertEquals(2, ((GridLayoutManager) ((RecyclerView) PostsUi.view(deals.getView(), "rv")).getLayoutManager()).getSpanCount());
	}
}
