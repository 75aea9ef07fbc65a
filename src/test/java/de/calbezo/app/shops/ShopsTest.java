/*
 * A Robolectric test of the shops screen, reached through the SHOPS start-screen intent. It waits
 * for the list to show, then focuses the search box to load all shops. It submits a query with no
 * match and one with a match. It then follows the started intents to the shop detail page, its
 * call-to-action link and its share chooser.
 */
package de.calbezo.app.shops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.calbezo.app.AppHost;
import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.app.details.ShopDetailActivity;
import de.calbezo.app.main.MainActivity;
import de.calbezo.app.WithApiServer;

/** The shops screen (start screen extra SHOPS; no flavour shows it in the drawer). */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest extends WithApiServer {
	@Test
	public void shopsAreListedSearchedAndOpened() {
		AppHost.installDeviceApps();
		// Onboarding is marked done and committed before the launch, so the launch reads it.
		PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putBoolean("key_app_onboarding_done", true).commit();
		final MainActivity activity = AppHost.launch(Screen.SHOPS.toIntent()).get();
		AppHost.waitUntil("shops", () -> AppHost.visibleTexts(activity).containsAll(java.util.Arrays.asList("Shops", "Coupons", "Shop Two")));

		// focusing the search loads every page behind a progress dialog; submitting opens the first suggestion
		final SearchView search = activity.findViewById(R.id.searchView);
		search.findViewById(R.id.search_src_text).requestFocus();
		// Waits until a dialog has appeared and been dismissed; before the focus there is none, so
		// d != null ties the wait to the loading dialog.
		AppHost.waitUntil("all shops loaded", () -> {
			final Dialog d = ShadowDialog.getLatestDialog();
			return d != null && !d.isShowing();
		});
		search.setQuery("zzz", true);
		// A query matching no shop shows a toast and starts nothing.
		assertEquals("No shops", ShadowToast.getTextOfLatestToast());
		search.setQuery("two", true);
		AppHost.waitUntil("shop detail", () -> shadowOf(activity).peekNextStartedActivity() != null);
		final Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries the shop's id 51 in the long extra "item"; the default 0 would
		// mean the extra is missing.
		assertEquals(51, detail.getLongExtra("item", 0));

		final ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class, detail).setup().get();
		AppHost.waitUntil("shop page", () -> AppHost.visibleTexts(shop).contains("Open shop"));
		shop.findViewById(R.id.bCta).performClick();
		// The call-to-action opens the shop's out link on the server.
		assertTrue(shadowOf(shop).getNextStartedActivity().getDataString().endsWith("/site/out/shop-two"));
		shadowOf(shop).clickMenuItem(R.id.action_share);
		// The share action starts a chooser, and the shared intent is taken from its EXTRA_INTENT.
		final Intent share = shadowOf(shop).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/site/out/shop-two"));
		assertEquals("Shop Two", share.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
