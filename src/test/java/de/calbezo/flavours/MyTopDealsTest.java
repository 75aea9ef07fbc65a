package de.calbezo.flavours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import de.calbezo.app.AppHost;
import de.calbezo.app.R;
import de.calbezo.app.details.PortraitPostDetailActivity;
import de.calbezo.app.main.MainActivity;
import de.calbezo.app.posts.BonusDealsList;
import de.calbezo.app.posts.BonusDealsPosts;
import de.calbezo.app.posts.PostsList;
import de.calbezo.app.posts.PostsUi;
import de.calbezo.core.base.CopyToClipboardActivity;
import stubs.api.ApiServer;

/** MY_TOP_DEALS (flavour 2): start; J22 deal extras (voucher copy, link); J19 the own bonus deals screen (the blocker: CategoryBlockerTest). */
@RunWith(RobolectricTestRunner.class)
public class MyTopDealsTest {
	private static ApiServer api;

	@BeforeClass
	public static void servers() {
		api = AppHost.startApi();
	}

	@AfterClass
	public static void stop() {
		api.stop();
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
		AppHost.waitUntil("body", () -> shadowOf(body).getWebViewClient() != null);
		shadowOf(body).getWebViewClient().onPageFinished(body, shadowOf(body).getLastLoadedUrl()); // the engine finished the body
		AppHost.waitUntil("extras", () -> AppHost.visibleTexts(page).containsAll(Arrays.asList("Extra warranty", "Coupon: PHONE10")));
		final ViewGroup extras = page.findViewById(R.id.llExtras);
		extras.getChildAt(0).performClick();
		assertEquals("http://127.0.0.1:8480/site/out/113-extra", shadowOf(page).getNextStartedActivity().getDataString());
		// a voucher copies its code, then opens the deal
		extras.getChildAt(1).performClick();
		final Intent copy = shadowOf(page).getNextStartedActivity();
		assertEquals(CopyToClipboardActivity.class.getName(), copy.getComponent().getClassName());
		assertTrue(copy.getExtras().toString(), copy.getExtras().toString().contains("PHONE10"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("http://127.0.0.1:8480/site/out/113", shadowOf(page).getNextStartedActivity().getDataString());

		((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menu_bonus_deals, 0);
		AppHost.waitUntil("bonus deals screen", () -> PostsUi.shown(activity, BonusDealsList.class) != null);
		PostsUi.row(PostsUi.shown(activity, BonusDealsList.class), "20 credit bonus");
		assertTrue(activity.getCurrentScreen() instanceof BonusDealsPosts); // its own screen, not a tab of the deals pager
	}
}
