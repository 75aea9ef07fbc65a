/*
 * Counts requests for the deals feed by replacing System.err for the whole class. A PrintStream
 * echoes every byte to the saved stream, builds lines and counts each line that equals the feed's
 * GET log line. The test seeds ten older deals and launches. It scrolls the deals list until 23
 * distinct posts are stored, then keeps scrolling for two seconds to show that no third request
 * follows the short page. Last, it checks that a pause and resume keeps a fresh list and reloads
 * one whose last-update entry is set to 0.
 */
package de.calbezo.core.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.calbezo.app.AppHost;
import de.calbezo.app.main.MainActivity;
import de.calbezo.app.posts.PostsList;
import de.calbezo.core.api.dao.ContentDao;
import stubs.api.ApiServer;

/** The deals list: pages load while scrolling until a short page, and a resume reloads only an expired list. */
@RunWith(RobolectricTestRunner.class)
public class PaginatedListFragmentTest {
	private static ApiServer api;
	/**
	 * Incremented inside the stderr hook and read by the test. It is atomic so that increments
	 * from logging threads are not lost.
	 */
	private static final AtomicInteger listRequests = new AtomicInteger();
	private static PrintStream err;

	@BeforeClass
	public static void servers() {
		api = AppHost.startApi();
		// The original stream is kept so every byte is still echoed and stop() can restore it.
		err = System.err;
		// the stand-in logs each request on stderr: count the deals feed pages asked for
		System.setErr(new PrintStream(new OutputStream() {
			private final StringBuilder line = new StringBuilder();

			@Override
			public synchronized void write(final int b) {
				err.write(b);
				if (b != '\n') {
					line.append((char) b);
				} else {
					// Only an exact whole-line match counts, so the same path with another status,
					// such as 404, is not counted. The line buffer is cleared on every newline
					// either way.
					if (line.toString().equals("GET /posts/post 200")) {
						listRequests.incrementAndGet();
					}
					line.setLength(0);
				}
			}
		}, true));
	}

	@AfterClass
	public static void stop() {
		System.setErr(err);
		api.stop();
	}

	/** Ten older deals on the server, so the deals list has a second page. */
	static void olderDeals(final ApiServer api) {
		synchronized (api) {
			for (int i = 0; i < 10; i++) {
				final JsonObject post = api.posts.get(101L).deepCopy();
				post.addProperty("id", 3000 + i);
				post.addProperty("title", "Older deal " + i);
				// i % 9 + 1 keeps the day a single digit from 1 to 9. At i = 9 it wraps back to
				// day 1, so two posts share a date.
				post.addProperty("created_at", "2001-01-0" + (i % 9 + 1) + "T00:00:00+0000");
				api.posts.put(3000L + i, post);
			}
		}
	}

	@Test
	public void pagesLoadUntilAShortPageAndResumeRefreshesOnlyWhenExpired() {
		olderDeals(api);
		PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putBoolean("key_app_onboarding_done", true).commit();
		final ActivityController<MainActivity> controller = AppHost.launch(null);
		AppHost.waitUntil("deals", () -> !ContentDao.getPosts("deals").isEmpty());
		// Exactly one request, for the first page, is sent at launch.
		assertEquals(1, listRequests.get());
		final RecyclerView rv = ((PostsList) ((PagerMaster) controller.get().getCurrentFragment()).getFragment(1)).getRecyclerView();
		AppHost.waitUntil("page 2", () -> {
			rv.scrollBy(0, 400);
			// 23 distinct ids means the second page has arrived. distinct() makes a post stored
			// twice count only once.
			return ContentDao.getPosts("deals").stream().map(p -> p.getId()).distinct().count() == 23;
		});
		final long end = System.currentTimeMillis() + 2000;
		AppHost.waitUntil("scrolled past the end", () -> {
			rv.scrollBy(0, 400);
			return System.currentTimeMillis() > end;
		});
		assertEquals("page 2 was short: no page 3", 2, listRequests.get());

		controller.pause().resume();
		AppHost.waitUntil("idle", () -> true);
		assertEquals("fresh list kept", 2, listRequests.get());
		// Setting the deals entry to 0 makes the last update as old as possible, so the next
		// resume has to reload.
		ContentDao.getStore().lastPostUpdates.put("deals", 0L);
		controller.pause().resume();
		AppHost.waitUntil("reload of the expired list", () -> listRequests.get() == 3);
	}
}
