/*
 * Runs the app once and finishes it, then records two new posts in ContentDao. It launches with an
 * intent carrying item and push_id. The push results list must show both posts, hold exactly two
 * items and leave no new-post ids behind. Preferences are cleared after the test.
 */
package de.calbezo.flavours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.calbezo.app.AppHost;
import de.calbezo.app.main.MainActivity;
import de.calbezo.app.posts.PostsUi;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.app.WithApiServer;

/** Flavours without the personal feed (run with -Dflavour=1, China Gadgets). */
@RunWith(RobolectricTestRunner.class)
public class PushResultsTest extends WithApiServer {
	@After
	public void forget() throws ReflectiveOperationException {
		AppHost.forgetPreferences();
	}

	/** Two deals arrived by push; opening the notification starts on "2 new deals" listing exactly those posts. */
	@Test
	public void pushResultsListThePostsOfThePush() {
		PostsUi.start().get().finish();
		ContentDao.addNewPost(103, "13-inch laptop, 16 GB RAM");
		ContentDao.addNewPost(113, "Smartphone 128 GB");
		final MainActivity main = AppHost.launch(new Intent().putExtra("item", 113L).putExtra("push_id", "p1")).get();
		AppHost.waitUntil("push results", () -> AppHost.visibleTexts(main).containsAll(java.util.List.of("13-inch laptop, 16 GB RAM", "Smartphone 128 GB")));
		final de.calbezo.app.posts.PushResultsList list = PostsUi.shown(main, de.calbezo.app.posts.PushResultsList.class);
		assertEquals(2, list.getItems().size());
		// The new-post ids are cleared once the results are shown, so they are listed only once.
		assertTrue(ContentDao.getNewPostIds().isEmpty());
	}
}
