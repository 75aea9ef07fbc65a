/*
 * Tests of the menus on a post: the detail screen's action menu, the long-press popup in the
 * lists, and the share path out of the Custom Tab. The first test drives MainActivity's lifecycle
 * by hand around the detail screen, so the favourites tab is looked at after a return. The second
 * follows intents from one component to the next (started activity, PendingIntent, chooser,
 * clipboard activity) and checks the link at each step. Preferences are reset after each test.
 */
package de.calbezo.app.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import de.calbezo.app.AppHost;
import de.calbezo.app.details.PostDetailActivity;
import de.calbezo.app.details.PostDetailsTest;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.base.CopyToClipboardActivity;

import java.util.List;
import de.calbezo.app.WithApiServer;

@RunWith(RobolectricTestRunner.class)
public class PostMenusTest extends WithApiServer {
	@After
	public void forget() throws ReflectiveOperationException {
		AppHost.forgetPreferences();
	}

	/** A deal made favourite in its detail menu is listed in the Favourites tab; the long-press menu removes it. */
	@Test
	public void favouriteFromDetailIsListedAndRemovedByLongPress() {
		final ActivityController<MainActivity> start = PostsUi.start();
		final MainActivity main = start.get();
		final PostDetailActivity detail = PostDetailsTest.openDeal(main, "Wireless headphones for 39.99");
		// Main is paused and stopped while the detail screen covers it, and restarted once the
		// detail finishes, matching the calls Android makes around another activity in front.
		start.pause().stop();
		PostDetailsTest.menu(detail, "action_favorite");
		assertEquals("Name deal added to favourites", ShadowToast.getTextOfLatestToast());
		detail.finish();
		start.restart().resume();

		((TabLayout) PostsUi.view(main.getWindow().getDecorView(), "tl")).getTabAt(0).select();
		AppHost.waitUntil("favourites tab", () -> PostsUi.shown(main, FavoriteAndTopDealsList.class) != null);
		final FavoriteAndTopDealsList favorites = PostsUi.shown(main, FavoriteAndTopDealsList.class);
		PostsUi.row(favorites, "Wireless headphones for 39.99").performLongClick();
		PostsUi.popupClick("Remove from favourites");
		assertEquals("Name deal removed from favourites", ShadowToast.getTextOfLatestToast());
		// Waits until no item has id 101; items may be null, so each is checked before its id is
		// read.
		AppHost.waitUntil("row removed", () -> favorites.getItems().stream().noneMatch(p -> p != null && p.getId() == 101));
	}

	/** Long-press → "Go to shop" opens the deal in a Custom Tab; its Share action (SharePostReceiver) offers Copy link, which copies the post link. */
	@Test
	public void longPressOpensDealAndCustomTabShareCopiesLink() throws Exception {
		AppHost.installDeviceApps();
		// With the device apps and a browser offering the Custom Tabs service installed, "Go to
		// shop" leads to a Custom Tab intent carrying menu items.
		PostsUi.installChrome();
		final MainActivity main = PostsUi.start().get();
		final Application app = AppHost.app();
		PostsUi.row(PostsUi.shown(main, CategoryPosts.class), "Robot vacuum with mop").performLongClick();
		PostsUi.popupClick("Go to shop");
		final Intent tab = shadowOf(main).getNextStartedActivity();
		// The tab opens the server's out link for post 102, not the post page itself.
		assertEquals(api.baseUrl() + "/site/out/102", tab.getDataString());

		// Item 0 of the Custom Tab menu is the share action; sending its PendingIntent does what
		// choosing it in the tab would.
		final List<Bundle> items = tab.getParcelableArrayListExtra(CustomTabsIntent.EXTRA_MENU_ITEMS);
		((PendingIntent) items.get(0).getParcelable(CustomTabsIntent.KEY_PENDING_INTENT)).send();
		// The chooser is started from the application, so the application's shadow is polled
		// rather than main's.
		AppHost.waitUntil("share chooser", () -> shadowOf(app).peekNextStartedActivity() != null);
		final Intent chooser = shadowOf(app).getNextStartedActivity();
		final String link = api.baseUrl() + "/site/post/102-robot-vacuum/";
		// The shared text only has to end with the post link, so text before it is allowed.
		assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).endsWith(link));

		final Parcelable[] extra = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		// The chooser's first initial intent is the Copy link entry; building
		// CopyToClipboardActivity from it with setup runs its create path, after which the
		// clipboard is checked.
		Robolectric.buildActivity(CopyToClipboardActivity.class, (Intent) extra[0]).setup();
		final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
