/*
 * Tests the deals pager: the tabs and their lists, pull-to-refresh, and the category filter of the
 * deals tab, all with data from the test API server. Each test starts through PostsUi and reads
 * the visible fragments and views from the running activity. New server data is added straight
 * into the shared api map, and that map is only changed while its lock is held. The @After hook
 * clears the preferences so a filter chosen in one test does not carry over.
 */
package de.calbezo.app.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.calbezo.app.AppHost;
import de.calbezo.app.R;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.ui.view.BadgeDrawable;
import de.calbezo.app.WithApiServer;

@RunWith(RobolectricTestRunner.class)
public class DealsPagerTest extends WithApiServer {
	/**
	 * The category filter is kept in preferences, so clearing them here stops it from reaching
	 * later tests.
	 */
	@After
	public void forget() throws ReflectiveOperationException {
		AppHost.forgetPreferences();
	}

	/** The deals tab lists the server's deals with the pinned post badged; the Free tab shows free deals; pull-to-refresh loads a new one. */
	@Test
	public void dealsPagerShowsTabsAndRefreshes() {
		final MainActivity activity = PostsUi.start().get();
		final CategoryPosts deals = PostsUi.shown(activity, CategoryPosts.class);
		final View pinned = PostsUi.row(deals, "Robot vacuum with mop");
		// The pinned post's row shows the pin icon.
		assertEquals(View.VISIBLE, PostsUi.view(pinned, "ivPin").getVisibility());
		final String tabs = PostsUi.texts(PostsUi.view(activity.getWindow().getDecorView(), "tl"));
		// Tab titles are read in order, each followed by a bar, so index 3 is Free.
		assertEquals("Favourites|Deals|User deals|Free|Bonus deals|", tabs);

		final TabLayout tabLayout = PostsUi.view(activity.getWindow().getDecorView(), "tl");
		tabLayout.getTabAt(3).select();
		// Several tabs use PostsList, so the cache key is what picks out the free deals list.
		AppHost.waitUntil("free tab", () -> PostsUi.shown(activity, PostsList.class) != null && "free_deals".equals(PostsUi.shown(activity, PostsList.class).getCacheKey()));
		final PostsList free = PostsUi.shown(activity, PostsList.class);
		PostsUi.row(free, "Free e-book: cooking basics");
		// The list puts a date header at position 0, above the first deal.
		assertTrue("date header above the first deal", free.isSectionHeader(0));

		// Post 118 is deep-copied so that the original post stays unchanged. The copy becomes post
		// 190 with its own title and a later creation time.
		synchronized (api) {
			final JsonObject post = api.posts.get(118L).deepCopy();
			post.addProperty("id", 190);
			post.addProperty("title", "Free calendar");
			post.addProperty("created_at", "2100-01-01T00:00:00+0000");
			api.posts.put(190L, post);
		}
		// A refresh fetches the list again, and the new post then appears as a row.
		free.onRefresh();
		PostsUi.row(free, "Free calendar");
	}

	/** The filter dialog of the deals tab hides a category; the list reloads without it and the filter icon shows a count badge. */
	@Test
	public void categoryFilterDialogNarrowsTheDealsList() {
		final MainActivity main = PostsUi.start().get();
		final CategoryPosts deals = PostsUi.shown(main, CategoryPosts.class);
		// The filter dialog lists the categories, so the test waits until they have loaded.
		AppHost.waitUntil("categories", () -> !ContentDao.getCategoryList("category").isEmpty());
		final Toolbar toolbar = PostsUi.view(main.getWindow().getDecorView(), "toolbar");
		toolbar.getMenu().performIdentifierAction(R.id.action_filter_categories, 0);
		AppHost.waitUntil("dialog", () -> ShadowDialog.getLatestDialog() != null);
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		final ListView list = dialog.getListView();
		// Position 2 of the dialog list is the Home category.
		assertEquals("Home", list.getAdapter().getItem(2));
		// Tapping the row toggles Home, and OK applies the change, which reloads the deals list
		// without that category.
		list.performItemClick(list.getChildAt(2), 2, 2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitUntil("Home deals gone", () -> deals.getItems().stream().noneMatch(p -> p.getTitle().equals("Cordless drill set")));
		// Deals from other categories stay in the list.
		assertTrue(deals.getItems().stream().anyMatch(p -> p.getTitle().equals("Smartphone 128 GB")));
		final LayerDrawable icon = (LayerDrawable) toolbar.getMenu().findItem(R.id.action_filter_categories).getIcon();
		// While a filter is active, the filter icon carries a count layer drawn by BadgeDrawable.
		assertTrue(icon.findDrawableByLayerId(R.id.ic_group_count) instanceof BadgeDrawable);
	}
}
