/*
 * Tests how MainActivity handles the intents it is started with or receives later: deep links,
 * links to posts, shared images and the toolbar search. start() prepares the preferences the same
 * way as the drawer tests but keeps any stored login, and it returns the controller so newIntent
 * can hand more intents to the same activity. viewIntent() resolves each link through the package
 * manager, so a link the manifest does not accept fails the test instead of reaching the activity
 * by force.
 */
package de.calbezo.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import de.calbezo.app.AppHost;
import de.calbezo.app.R;
import de.calbezo.app.details.PostDetailActivity;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.base.Preferences;
import de.calbezo.app.WithApiServer;

@RunWith(RobolectricTestRunner.class)
public class IntentsTest extends WithApiServer {
	/**
	 * Resets the preferences AppHost keeps, so each test starts from fresh stored values.
	 */
	@After
	public void forget() throws ReflectiveOperationException {
		AppHost.forgetPreferences();
	}

	private static ActivityController<MainActivity> start(final Intent intent) {
		AppHost.app();
		Preferences.getDefaultPreferences().edit().putBoolean("key_app_onboarding_done", true).putLong("key_app_rate_start_time", System.currentTimeMillis()).commit();
		AppHost.installDeviceApps();
		return AppHost.launch(intent);
	}

	/**
	 * Reads the drawer item and screen class after one wait step, for example "FEED FeedPosts".
	 */
	private static String shown(final MainActivity activity) {
		AppHost.waitUntil("idle", () -> true);
		return activity.getCurrentDrawerItem() + " " + activity.getCurrentScreen().getClass().getSimpleName();
	}

	/** App-scheme hosts and site paths open their screens; a goto URL is followed to its post. */
	@Test
	public void deepLinksOpenScreensAndPosts() {
		// Only the first link comes through the launch; every later one goes through newIntent, as
		// for a running activity.
		final ActivityController<MainActivity> controller = start(viewIntent("dealapp://beratung"));
		final MainActivity activity = controller.get();
		final List<String> opened = new ArrayList<>();
		opened.add(shown(activity));
		for (final String uri : new String[] {"dealapp://myfeed", "dealapp:///deals", "dealapp://kostenloses", "http://127.0.0.1:8480/site/magazin/",
				"http://127.0.0.1:8480/site/bonus-deals", "http://127.0.0.1:8480/site/schnaeppchen-uebersicht"}) {
			controller.newIntent(viewIntent(uri));
			opened.add(shown(activity));
		}
		// App-scheme hosts and site paths in this order lead to these screens; bonus-deals and the
		// overview path both end on the deals list.
		assertEquals("[COMMUNITY CommunityFragment, FEED FeedPosts, FEED FeedPosts, DEALS DealsPosts, MAGAZINE MagazinePager, DEALS DealsPosts, DEALS DealsPosts]", opened.toString());

		// A goto link is followed to its post, and the app then starts the post detail.
		controller.newIntent(viewIntent("http://127.0.0.1:8480/goto/102"));
		// peek leaves the intent on the queue so it can be taken and checked on the next line.
		AppHost.waitUntil("post detail", () -> peek(activity) != null);
		final Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(102, detail.getLongExtra("item", 0));
		// The post reached through the link is also held by ContentDao afterwards.
		assertEquals("Robot vacuum with mop", ContentDao.getPost(102).getTitle());
	}

	/** A link as Android hands it on: resolved by the package manager to the app's activity. */
	private static Intent viewIntent(final String uri) {
		// BROWSABLE is added as it is for links opened from a browser, so only the app's browsable
		// intent filters match.
		final Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
		// The first match from the app's own package is taken, and the intent is made explicit to
		// it; matches from other packages are ignored.
		for (final ResolveInfo info : AppHost.app().getPackageManager().queryIntentActivities(view, 0)) {
			if (info.activityInfo.packageName.equals(AppHost.app().getPackageName())) {
				return view.setClassName(info.activityInfo.packageName, info.activityInfo.name);
			}
		}
		// When no activity of the app takes the link, the test fails with that URI in the message.
		throw new AssertionError("no activity of the app takes " + uri);
	}

	private static Intent peek(final MainActivity activity) {
		return shadowOf(activity).peekNextStartedActivity();
	}

	/** An image shared into the app opens Submit deal with that image; without an image, an error dialog. */
	@Test
	public void sharedImageOpensSubmitDeal() throws Exception {
		// A 40 by 30 PNG is written to the cache directory, and its file URI is shared through
		// EXTRA_STREAM, as a gallery would share it.
		final File image = new File(AppHost.app().getCacheDir(), "shared.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		final Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		final ActivityController<MainActivity> controller = start(share);
		final MainActivity activity = controller.get();
		AppHost.waitUntil("submit deal", () -> "SubmitDeal".equals(activity.getCurrentScreen().getClass().getSimpleName()));
		// SubmitDeal receives the shared image's URI as its "text" argument.
		assertEquals(Uri.fromFile(image).toString(), activity.getCurrentScreen().getArguments().getString("text"));
		assertTrue(AppHost.visibleTexts(activity).contains("Remove image")); // shown while an image is attached

		// The same share with no stream attached cannot load an image and ends in the error
		// dialog.
		controller.newIntent(new Intent(Intent.ACTION_SEND).setType("image/png"));
		AppHost.waitUntil("image error", () -> AppHost.visibleTexts(ShadowDialog.getLatestDialog()).contains("App error image unable to load"));
	}

	/** A query typed into the toolbar search opens the results from GET /search/posts. */
	@Test
	public void toolbarSearchShowsResults() {
		final MainActivity activity = start(null).get();
		// The options menu is created after the launch, so the search item exists only once this
		// wait is over.
		AppHost.waitUntil("options menu", () -> shadowOf(activity).getOptionsMenu() != null);
		final MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.action_search);
		assertNotNull(search);
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("vacuum", true);
		AppHost.waitUntil("results", () -> AppHost.visibleTexts(activity).contains("Robot vacuum with mop")
				&& "SearchPosts".equals(activity.getCurrentScreen().getClass().getSimpleName()));
		// A deal that does not match must be missing from the results; on failure the message
		// lists every visible text.
		assertTrue(AppHost.visibleTexts(activity).toString(), !AppHost.visibleTexts(activity).contains("Wireless headphones for 39.99"));
	}
}
