/*
 * Tests the bonus deals flow end to end, from the drawer item through the list's help row to the
 * deal detail page, where a guest has to log in before the deal link opens. One activity is used
 * throughout, and the detail intent captured from the list is later used to build the detail page.
 */
package de.calbezo.app.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.web.screens.BonusDealsHelpScreen;

import de.calbezo.app.AppHost;
import de.calbezo.app.R;
import de.calbezo.app.details.PortraitPostDetailActivity;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.app.WithApiServer;

/** In DEAL_DOCTOR: drawer BONUS_DEALS opens the bonus tab of the deals pager; help screen; bonus deal detail. */
@RunWith(RobolectricTestRunner.class)
public class BonusDealsTest extends WithApiServer {
	@Test
	public void bonusDealsListHelpAndDetail() {
		// The device apps are installed before the launch, so the activity starts with them in
		// place.
		AppHost.installDeviceApps();
		final MainActivity activity = PostsUi.start().get();
		((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menu_bonus_deals, 0);
		AppHost.waitUntil("bonus tab", () -> PostsUi.shown(activity, BonusDealsList.class) != null);
		final BonusDealsList list = PostsUi.shown(activity, BonusDealsList.class);
		// The detail intent is marked with "bonus_deals" in its "text" extra, which tells the
		// detail page to use the bonus layout.
		PostsUi.row(list, "20 credit bonus").performClick();
		AppHost.waitUntil("detail", () -> shadowOf(activity).peekNextStartedActivity() != null);
		final Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals("bonus_deals", detail.getStringExtra("text"));

		((RecyclerView) PostsUi.view(list.getView(), "rv")).scrollToPosition(0);
		PostsUi.tap(PostsUi.row(list, "Menu action bonus deals help"));
		AppHost.waitUntil("help", () -> PostsUi.shown(activity, BonusDealsHelpScreen.class) != null);
		final WebView help = PostsUi.view(PostsUi.shown(activity, BonusDealsHelpScreen.class).getView(), "wv");
		assertEquals("http://127.0.0.1:8480/site/bonus-help", shadowOf(help).getLastLoadedUrl());

		// the bonus deal page: conditions and disclaimer; opening it asks a guest to log in
		final PortraitPostDetailActivity page = Robolectric.buildActivity(PortraitPostDetailActivity.class, detail).setup().get();
		AppHost.waitUntil("bonus page", () -> AppHost.visibleTexts(page).containsAll(Arrays.asList("Bonus deals disclaimer", "Open deal")));
		final WebView body = page.findViewById(R.id.wv);
		shadowOf(body).getWebViewClient().onPageFinished(body, shadowOf(body).getLastLoadedUrl()); // the engine finished the body
		// The conditions are loaded as inline HTML data, not from a URL, so the check reads the
		// data that was loaded.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.wvConditions)).getLastLoadDataWithBaseURL().data.contains("New customers only."));
		// As a guest, the call to action opens the login dialog and shows the bonus login toast;
		// it does not open the deal.
		page.findViewById(R.id.bCta).performClick();
		AppHost.waitUntil("login", () -> page.getSupportFragmentManager().findFragmentByTag("LoginDialog") != null);
		assertEquals(page.getString(R.string.app_error_bonus_deal_login), ShadowToast.getTextOfLatestToast());
		final Dialog login = ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("LoginDialog")).getDialog();
		((TextView) login.findViewById(R.id.etUsername)).setText("tester");
		((TextView) login.findViewById(R.id.etPassword)).setText("secret123");
		login.findViewById(R.id.bLogin).performClick();
		AppHost.waitUntil("logged in", AccountManager::isLoggedIn);
		// Once logged in, the same button opens the deal's outgoing link, with the post id 106 in
		// the path.
		page.findViewById(R.id.bCta).performClick();
		assertEquals("http://127.0.0.1:8480/site/out/106", shadowOf(page).getNextStartedActivity().getDataString());
	}
}
