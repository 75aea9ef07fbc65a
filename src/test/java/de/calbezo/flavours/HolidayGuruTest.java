/*
 * Walks one launched app through the home screen and the drawer. It waits for AllPosts with two
 * header titles and for a non-empty icon font file, then clicks the floating button and expects
 * OnboardingActivity. It visits four drawer items by resource name and checks two texts on each,
 * then checks that the promotions call-to-action starts a site page. Back on home, a row click
 * starts PortraitPostDetailActivity, whose WebView must load HTML with a post base URL and an
 * asset font.
 */
package de.calbezo.flavours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Arrays;

import de.calbezo.app.AppHost;
import de.calbezo.app.R;
import de.calbezo.app.details.PortraitPostDetailActivity;
import de.calbezo.app.main.MainActivity;
import de.calbezo.app.main.OnboardingActivity;
import de.calbezo.app.posts.AllPosts;
import de.calbezo.app.posts.PostsUi;
import de.calbezo.app.posts.PromotionsPager;
import de.calbezo.app.WithApiServer;
import de.calbezo.core.api.Meta;

/** HOLIDAY_GURU (flavour 4): start screen HOME with the Guru button and the top-deals header pager, the drawer's pagers, promotions, web deal detail, fonts. */
@RunWith(RobolectricTestRunner.class)
public class HolidayGuruTest extends WithApiServer {
	@Test
	public void homePagersPromotionsAndDealDetail() {
		final MainActivity activity = FlavourHost.start(null, "de");
		AppHost.waitUntil("home with top deal header", () -> PostsUi.shown(activity, AllPosts.class) != null
				&& AppHost.visibleTexts(activity).containsAll(Arrays.asList("Robot vacuum with mop", "Wireless headphones for 39.99")));
		// the icon font of the category lines comes from the data server
		AppHost.waitUntil("icon font", () -> new File(Meta.getIconFontPath()).length() > 0);
		// The floating Guru button shows on home and opens the onboarding
		final View guru = activity.findViewById(R.id.actionButton);
		AppHost.waitUntil("guru button", () -> guru.getVisibility() == View.VISIBLE);
		guru.performClick();
		assertEquals(OnboardingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		final NavigationView drawer = activity.findViewById(R.id.navigationView);
		// Each entry holds a drawer item's id name, then two texts that must both be visible.
		// Promotions repeats the same text, so only one text is checked there.
		for (final String[] screen : new String[][] {{"menu_deals", "Kids", "Smartphone 128 GB"}, {"menu_magazine", "Guides", "Weekend city trips under 200"},
				{"menu_recommendations", "City trip", "City hotel, 2 nights"}, {"menu_promotions", "Join now", "Join now"}}) {
			// getIdentifier resolves the name at run time. A name with no id gives 0, and
			// performIdentifierAction then finds no item.
			drawer.getMenu().performIdentifierAction(activity.getResources().getIdentifier(screen[0], "id", activity.getPackageName()), 0);
			// screen is effectively final in each iteration, so the lambda can capture it.
			AppHost.waitUntil(screen[0], () -> AppHost.visibleTexts(activity).containsAll(Arrays.asList(screen[1], screen[2])));
		}
		PostsUi.view(PostsUi.shown(activity, PromotionsPager.class).getView(), "bCta").performClick();
		// The call-to-action starts an activity whose data is the server's special page.
		assertEquals("http://127.0.0.1:8480/site/special/", shadowOf(activity).getNextStartedActivity().getDataString());

		drawer.getMenu().performIdentifierAction(R.id.menu_home, 0);
		AppHost.waitUntil("home", () -> PostsUi.shown(activity, AllPosts.class) != null);
		PostsUi.row(PostsUi.shown(activity, AllPosts.class), "Wireless headphones for 39.99").performClick();
		AppHost.waitUntil("detail", () -> shadowOf(activity).peekNextStartedActivity() != null);
		final Intent detail = shadowOf(activity).getNextStartedActivity();
		// Robolectric records a started intent but does not run it, so the detail is shown by
		// building the activity from that intent.
		final PortraitPostDetailActivity page = Robolectric.buildActivity(PortraitPostDetailActivity.class, detail).setup().get();
		final WebView web = page.findViewById(R.id.wv);
		AppHost.waitUntil("deal page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		final ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(web).getLastLoadDataWithBaseURL();
		// The data is loaded with a base URL, so relative links in the HTML resolve against the
		// post's site path. The message prints the actual URL on failure.
		assertTrue(loaded.baseUrl, loaded.baseUrl.endsWith("/site/post/101-wireless-headphones/?appView=1"));
		// the site page carries the app's fonts (assets named in DealApp)
		assertTrue(loaded.data, loaded.data.contains("Over-ear headphones") && loaded.data.contains("file:///android_asset/Asap-Regular.ttf"));
	}
}
