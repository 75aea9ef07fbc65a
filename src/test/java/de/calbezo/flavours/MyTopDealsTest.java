/*
 * Robolectric tests of the MY_TOP_DEALS flavour, each started through FlavourHost.start against
 * WithApiServer's fake server and driven as a user would be. Deals are opened by clicking a row of
 * the shown PostsList; the detail activity is built from the intent that the click recorded.
 * Screens reached from the drawer are opened with performIdentifierAction on the NavigationView
 * menu. After every test, AppHost.forgetPreferences runs.
 */
package de.calbezo.flavours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import de.calbezo.app.AppHost;
import de.calbezo.app.R;
import de.calbezo.app.community.AllCommentsList;
import de.calbezo.app.details.PortraitPostDetailActivity;
import de.calbezo.app.details.PostDetailsTest;
import de.calbezo.app.main.MainActivity;
import de.calbezo.app.posts.BonusDealsList;
import de.calbezo.app.posts.BonusDealsPosts;
import de.calbezo.app.posts.PostsList;
import de.calbezo.app.posts.PostsUi;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.base.CopyToClipboardActivity;
import de.calbezo.app.WithApiServer;

/** MY_TOP_DEALS (flavour 2): start; deal extras (voucher copy, link); the own bonus deals screen (the blocker: CategoryBlockerTest); favourites sync; latest comments with their source. */
@RunWith(RobolectricTestRunner.class)
public class MyTopDealsTest extends WithApiServer {
	@After
	public void forget() throws ReflectiveOperationException {
		// forgetPreferences may throw a ReflectiveOperationException, which the throws clause
		// passes on as a test error.
		AppHost.forgetPreferences();
	}

	/** A logged-in user's favourite toggled in the detail menu is added to and removed from the server's favourites. */
	@Test
	public void favouritesSyncWithTheServer() {
		final MainActivity activity = FlavourHost.start(null, null);
		// Logs in as tester, then waits until AccountManager reports the user logged in.
		AccountManager.login(activity, false, null, "tester", "secret123", null);
		AppHost.waitUntil("login", AccountManager::isLoggedIn);
		AppHost.waitUntil("deals", () -> PostsUi.shown(activity, PostsList.class) != null);
		PostsUi.row(PostsUi.shown(activity, PostsList.class), "Smartphone 128 GB").performClick();
		AppHost.waitUntil("detail", () -> shadowOf(activity).peekNextStartedActivity() != null);
		final PortraitPostDetailActivity page = Robolectric.buildActivity(PortraitPostDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		// More than five visible texts is taken as the sign that the detail content has loaded and
		// its menu can be used.
		AppHost.waitUntil("detail shown", () -> AppHost.visibleTexts(page).size() > 5);
		PostDetailsTest.menu(page, "action_favorite");
		// The server's favourites of user 7 must gain 113, the deal whose out link ends in 113 in
		// the extras test.
		AppHost.waitUntil("favourite on the server", () -> api.favoritesOf(7).contains(113L));
		// A second toggle of the same menu action must remove the favourite from the server again.
		PostDetailsTest.menu(page, "action_favorite");
		AppHost.waitUntil("favourite removed on the server", () -> !api.favoritesOf(7).contains(113L));
	}

	@Test
	public void dealExtrasAndBonusDealsScreen() {
		final MainActivity activity = FlavourHost.start(null, null);
		AppHost.waitUntil("deals", () -> PostsUi.shown(activity, PostsList.class) != null);
		PostsUi.row(PostsUi.shown(activity, PostsList.class), "Smartphone 128 GB").performClick();
		AppHost.waitUntil("detail", () -> shadowOf(activity).peekNextStartedActivity() != null);
		final Intent detail = shadowOf(activity).getNextStartedActivity();
		final PortraitPostDetailActivity page = Robolectric.buildActivity(PortraitPostDetailActivity.class, detail).setup().get();
		final WebView body = page.findViewById(R.id.wv);
		// Waits until the detail has set a WebViewClient on its body view.
		AppHost.waitUntil("body", () -> shadowOf(body).getWebViewClient() != null);
		// The page-finished callback is called by hand, because Robolectric's WebView loads no
		// page.
		shadowOf(body).getWebViewClient().onPageFinished(body, shadowOf(body).getLastLoadedUrl()); // the engine finished the body
		AppHost.waitUntil("extras", () -> AppHost.visibleTexts(page).containsAll(Arrays.asList("Extra warranty", "Coupon: PHONE10")));
		final ViewGroup extras = page.findViewById(R.id.llExtras);
		extras.getChildAt(0).performClick();
		// The first extra opens its own out link, "113-extra".
		assertEquals("http://127.0.0.1:8480/site/out/113-extra", shadowOf(page).getNextStartedActivity().getDataString());
		// a voucher copies its code, then opens the deal
		extras.getChildAt(1).performClick();
		final Intent copy = shadowOf(page).getNextStartedActivity();
		assertEquals(CopyToClipboardActivity.class.getName(), copy.getComponent().getClassName());
		// The copy intent's extras must contain the voucher code; their string form doubles as the
		// failure message.
		assertTrue(copy.getExtras().toString(), copy.getExtras().toString().contains("PHONE10"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Tasks posted within one second after the copy open the deal's own out link.
		assertEquals("http://127.0.0.1:8480/site/out/113", shadowOf(page).getNextStartedActivity().getDataString());

		((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menu_bonus_deals, 0);
		AppHost.waitUntil("bonus deals screen", () -> PostsUi.shown(activity, BonusDealsList.class) != null);
		PostsUi.row(PostsUi.shown(activity, BonusDealsList.class), "20 credit bonus");
		// The bonus deals row alone does not show which screen it is in, so the current screen's
		// type is checked as well.
		assertTrue(activity.getCurrentScreen() instanceof BonusDealsPosts); // its own screen, not a tab of the deals pager
	}

	/** The latest comments show where each was written; a source the app has no icon for shows none. */
	@Test
	public void latestCommentsShowTheirSource() {
		final MainActivity activity = FlavourHost.start(null, null);
		((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menu_community, 0);
		AppHost.waitUntil("latest comments", () -> PostsUi.shown(activity, AllCommentsList.class) != null);
		// The row is found by the comment's text, and its source icon is read from that row.
		final View web = PostsUi.row(PostsUi.shown(activity, AllCommentsList.class), "Agreed, look at the 5 GB prepaid offers.");
		// The source icon's content description names where the comment was written.
		assertEquals("Written on the web", String.valueOf(web.findViewById(R.id.ivSource).getContentDescription()));
		final View app = PostsUi.row(PostsUi.shown(activity, AllCommentsList.class), "Good checklist.");
		// The comment written in the app has no content description on its source icon.
		assertNull(app.findViewById(R.id.ivSource).getContentDescription());
	}
}
