package app.web.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.res.values.ViewIds;
import de.calbezo.app.AppHost;
import de.calbezo.app.base.ContainerActivity;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.CountryManager;
import de.calbezo.core.api.model.Country;
import de.calbezo.app.WithApiServer;

/** Links tapped inside a web page (here the About page): which stay in the page and where the others go. */
@RunWith(RobolectricTestRunner.class)
public class BaseWebScreenTest extends WithApiServer {
	private static String shownDialog(final ContainerActivity activity) {
		AppHost.waitUntil("idle", () -> true);
		for (final Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof DialogFragment) {
				((DialogFragment) f).dismissAllowingStateLoss();
				return f.getClass().getSimpleName();
			}
		}
		return null;
	}

	@Test
	public void linksGoToTheirScreensDialogsOrTheBrowser() {
		AppHost.installDeviceApps();
		final Intent start = Screen.ABOUT.toIntent().setClass(AppHost.app(), ContainerActivity.class).putExtra("text", "About");
		final ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, start).setup().get();
		final WebView web = activity.findViewById(ViewIds.wv);
		final Country.Urls urls = CountryManager.getCurrentCountry().getUrls();
		AppHost.waitUntil("about page", () -> urls.aboutUrl.equals(web.getUrl()));
		final WebViewClient client = shadowOf(web).getWebViewClient();
		shadowOf(activity).clearNextStartedActivities();

		assertFalse("linked site stays", client.shouldOverrideUrlLoading(web, urls.linkedSiteUrl + "/page"));
		assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8480/files/deal.png"));
		assertEquals("ImageDialog", shownDialog(activity));
		assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8480/site/login"));
		assertEquals("LoginDialog", shownDialog(activity));

		assertTrue(client.shouldOverrideUrlLoading(web, urls.profile + "8/"));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("ProfileActivity", next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		assertEquals(8L, next.getLongExtra("item", 0));
		assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8480/site/bonus-deals/#deal-1004"));
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(1004L, next.getLongExtra("item", 0));
		assertEquals("bonus_deals", next.getStringExtra("text"));

		assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.org/"));
		next = shadowOf(activity).getNextStartedActivity();
		assertNotNull("outside link opens in the browser", next);
		assertEquals("https://www.example.org/", next.getDataString());
	}
}
