/*
 * Checks the deal detail page: how it opens from the deals list, what it shows, and which links,
 * shares and swipes it offers. It also checks voting after the server session has expired, and the
 * converter's handling of multibyte text. openDeal builds the detail activity from the intent the
 * main screen recorded, and title and menu read or drive its toolbar. Preferences are forgotten
 * after each test rather than reset before it.
 */
package de.calbezo.app.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.calbezo.app.AppHost;
import de.calbezo.app.main.MainActivity;
import de.calbezo.app.posts.PostsUi;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.TolerantGsonConverter;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.ui.fragment.PaginatedListMaster;
import de.calbezo.app.WithApiServer;
import retrofit.mime.TypedByteArray;

@RunWith(RobolectricTestRunner.class)
public class PostDetailsTest extends WithApiServer {
	@After
	public void forget() throws ReflectiveOperationException {
		// Drops the stored preferences after each test, so a login made here does not carry over
		// to the next one.
		AppHost.forgetPreferences();
	}

	/** Opens the deal the user taps in the deals list, as MainActivity asks Android to. */
	public static PostDetailActivity openDeal(final MainActivity main, final String title) {
		PostsUi.row(PostsUi.shown(main, PaginatedListMaster.class), title).performClick();
		AppHost.waitUntil("detail started", () -> shadowOf(main).peekNextStartedActivity() != null);
		final Intent start = shadowOf(main).getNextStartedActivity();
		final PostDetailActivity detail = Robolectric.buildActivity(PortraitPostDetailActivity.class, start).setup().get();
		// More than five visible texts is taken as the sign that the post has been bound to the
		// page.
		AppHost.waitUntil("detail shown", () -> AppHost.visibleTexts(detail).size() > 5);
		return detail;
	}

	static String title(final PostDetailActivity detail) {
		final net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout bar = PostsUi.view(detail.getWindow().getDecorView(), "collapsingToolbarLayout");
		// String.valueOf turns a missing title into the text null instead of throwing.
		return String.valueOf(bar.getTitle());
	}

	public static void menu(final PostDetailActivity detail, final String idName) {
		final Toolbar toolbar = PostsUi.view(detail.getWindow().getDecorView(), "toolbar");
		// The menu id is looked up by name at run time. An unknown name gives 0, which matches no
		// item, so no action runs.
		toolbar.getMenu().performIdentifierAction(detail.getResources().getIdentifier(idName, "id", detail.getPackageName()), 0);
		AppHost.waitUntil("menu action", () -> true);
	}

	/** The detail request's body as the app reads it: an umlaut that straddles the first kilobyte comes through whole. */
	@Test
	public void postTextPastTheFirstKilobyteKeepsItsUmlauts() throws Exception {
		// The JSON prefix before the title is 17 bytes, so the 1006 letters fill bytes 17 to 1022.
		// The two UTF-8 bytes of ü then fall at 1023 and 1024, on both sides of the 1024-byte
		// mark.
		final String title = "a".repeat(1006) + "ü Küchenmaschine";
		final byte[] body = ("{\"id\":5,\"title\":\"" + title + "\"}").getBytes(StandardCharsets.UTF_8);
		// The body goes through the app's own converter and Gson setup, as a detail response
		// would.
		final Post post = (Post) new TolerantGsonConverter(Api.gsonBuilder.create()).fromBody(new TypedByteArray("application/json", body), Post.class);
		assertEquals(title, post.getTitle());
	}

	/** Detail page with prices, HTML body and comments count; deal link, share and browser; swipe to the next post. */
	@Test
	public void postDetailShowsTheDealAndItsActions() {
		AppHost.installDeviceApps();
		final MainActivity main = PostsUi.start().get();
		final PostDetailActivity detail = openDeal(main, "Robot vacuum with mop");
		assertEquals("Robot vacuum with mop", title(detail));
		final View page = detail.getWindow().getDecorView();
		// For 199 against 349 the saving is 42.98 percent, and the page must show it with the
		// fraction dropped as 42.
		assertTrue(AppHost.visibleTexts(detail).containsAll(java.util.List.of("199.00 €", "349.00 €", "(-42%)", "Home")));
		final WebView web = PostsUi.view(page, "wv");
		// The HTML description is loaded into the WebView with a base URL, so the last such load
		// holds the post body.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Robot vacuum with app control."));
		assertEquals("0", ((android.widget.TextView) PostsUi.view(page, "tvCommentsCount")).getText().toString());

		PostsUi.tap(PostsUi.view(page, "bCta"));
		AppHost.waitUntil("deal opened", () -> shadowOf(detail).peekNextStartedActivity() != null);
		// The deal button opens the server's out link for the post, not the shop address itself.
		assertEquals(api.baseUrl() + "/site/out/102", shadowOf(detail).getNextStartedActivity().getDataString());
		menu(detail, "action_share");
		final Intent chooser = shadowOf(detail).getNextStartedActivity();
		// Sharing starts a chooser whose wrapped intent carries the post's page address as its
		// text.
		assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).endsWith("/site/post/102-robot-vacuum/"));
		menu(detail, "action_open_in_browser");
		assertEquals(api.baseUrl() + "/site/out/102", shadowOf(detail).getNextStartedActivity().getDataString());

		final ViewPager pager = PostsUi.view(page, "vp");
		// Swiping one page on must change the title to the following post.
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		AppHost.waitUntil("next post", () -> "App special: double points".equals(title(detail)));
	}

	/** A logged-in user rates a deal hot; the server counts the vote and the page shows the new rating. The server
	 * session had expired, so the app logs in again and resends the vote. */
	@Test
	public void ratingAPostHotCountsOnTheServer() {
		final MainActivity main = PostsUi.start().get();
		AccountManager.login(main, false, null, "tester", "secret123", null);
		AppHost.waitUntil("login", AccountManager::isLoggedIn);
		final PostDetailActivity detail = openDeal(main, "Robot vacuum with mop");
		final String expired = AccountManager.getSession().getId();
		// Only the server side of the session is expired, so the app's next request with the old
		// id meets an expired session.
		api.sessions.get(expired).expiresOn = 0;
		final int before = api.rating(102);
		PostsUi.view(detail.getWindow().getDecorView(), "bPlus").performClick();
		AppHost.waitUntil("vote counted", () -> api.rating(102) == before + 1);
		// votes is keyed by user id and post id, and this user's vote is recorded as 1.
		assertEquals(Integer.valueOf(1), api.votes.get("7:102"));
		// A new session id shows the app logged in again before it resent the vote.
		assertNotEquals(expired, AccountManager.getSession().getId());
		// The page shows the new count followed by a heart.
		AppHost.waitUntil("rating shown", () -> AppHost.visibleTexts(detail).contains((before + 1) + " ❤"));
	}
}
