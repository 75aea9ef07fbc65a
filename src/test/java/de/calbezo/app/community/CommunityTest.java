/*
 * Drives the community area of the app through its real screens under Robolectric, against the
 * test API server the base class provides, and checks what the user sees and which screens get
 * started. The static helpers are shared with the other tests of the package: freshStart resets
 * the process-wide preferences and content before each test, community opens the hub from the
 * drawer, and find, fragment and row locate views, nested fragments and list rows. Robolectric
 * only records the activities the app starts, so each test reads the next started intent from the
 * shadow and builds the target activity itself.
 */
package de.calbezo.app.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import app.resources.ResourceIds;
import de.calbezo.app.AppHost;
import de.calbezo.app.WithApiServer;
import de.calbezo.app.details.PortraitPostDetailActivity;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.view.BadgeDrawable;

/** Community hub, latest comments, user profile. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest extends WithApiServer {

	/**
	 * A fresh install past onboarding. The app keeps its preferences and content statically, so in one test JVM they
	 * would outlive the test that wrote them (e.g. a session or comment counts the next server doesn't know).
	 */
	@Before
	public void onboarded() {
		freshStart();
	}

	/**
	 * Order matters: the preferences are cleared first and the onboarding flag is written back
	 * after, or the next launch would show onboarding. commit writes synchronously, so the flag is
	 * in place before the test launches the app.
	 */
	static void freshStart() {
		// a device on Wi-Fi (Robolectric's default network is EDGE, where the app refuses image uploads)
		final ConnectivityManager network = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Replaces the active network with a Wi-Fi one that is reported as available and
		// connected, with subtype 0.
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Preferences.getDefaultPreferences().edit().clear().putBoolean("key_app_onboarding_done", true).commit();
		ContentDao.clearPosts();
		ContentDao.getStore().comments.clear();
		// The flag is written a second time through PreferenceManager's default preferences, so it
		// is set in both stores this code reaches.
		PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putBoolean("key_app_onboarding_done", true).commit();
	}

	/**
	 * Depth-first, pre-order search: the view itself is tested first, then each child in index
	 * order, so the first match in layout order is returned. It returns null when nothing in the
	 * tree has the type, and callers dereference the result directly, so a missing view fails with
	 * a NullPointerException.
	 */
	static <T> T find(final View view, final Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Walks the manager's fragments in the order getFragments gives. A fragment that is not of the
	 * type has its child fragments searched, depth first, before the next sibling is tried.
	 * Returns the first match, or null.
	 */
	static <T extends Fragment> T fragment(final FragmentManager manager, final Class<T> type) {
		for (final Fragment f : manager.getFragments()) {
			final T found = type.isInstance(f) ? type.cast(f) : fragment(f.getChildFragmentManager(), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The user picks a photo (a file) in the image chooser the app started. */
	static void pickPhoto(final Activity activity) {
		// A real 40 by 30 pixel PNG with all pixels zero is written, so the URI handed to the app
		// points at a decodable image file.
		final File photo = new File(activity.getCacheDir(), "photo.png");
		try {
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
		} catch (final IOException e) {
			throw new AssertionError(e);
		}
		// Consumes the next activity started for a result. The app must already have started the
		// chooser, or this is null and the next line fails.
		final ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		// Answers that request with RESULT_OK and the file's URI as data, which is how the app's
		// result handling receives the pick.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	/** Opens the community hub from the drawer, as the user does. */
	static MainActivity community(final MainActivity activity) {
		// Fires the drawer entry through its menu, so the drawer need not be opened first.
		find(activity.getWindow().getDecorView(), NavigationView.class).getMenu().performIdentifierAction(ResourceIds.menu_community, 0);
		// The hub counts as open once an AllCommentsList fragment exists anywhere in the fragment
		// tree.
		AppHost.waitUntil("community hub", () -> fragment(activity.getSupportFragmentManager(), AllCommentsList.class) != null);
		return activity;
	}

	/** The shown row of a list whose texts include the given one. */
	static View row(final RecyclerView list, final String text) {
		// Only rows the RecyclerView currently has attached as children are seen, so a row outside
		// the laid-out range is never found and the wait does not succeed.
		AppHost.waitUntil("row " + text, () -> rowOrNull(list, text) != null);
		// The row is looked up again because the wait only reports that it exists.
		return rowOrNull(list, text);
	}

	private static View rowOrNull(final RecyclerView list, final String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Matches any visible text of the row, so a text shown in two rows returns the first
			// in child order.
			if (AppHost.visibleTexts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void hubPagesAndConsultingCategoryFilter() {
		final MainActivity activity = community(AppHost.launch(null).get());
		final TabLayout tabs = find(activity.getWindow().getDecorView(), TabLayout.class);
		// The hub opens on its second tab. The order of all three tabs is then checked as one
		// joined string.
		assertEquals("Chat", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
		assertEquals("Consulting Chat Comments", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
		tabs.getTabAt(0).select();
		final ConsultingPostsFragment consulting = fragment(activity.getSupportFragmentManager(), ConsultingPostsFragment.class);
		// The list is looked up inside the consulting fragment's own view because the comments
		// list uses the same rv id.
		final RecyclerView list = consulting.getView().findViewById(ResourceIds.rv);
		// A consulting post opens its detail page
		row(list, "Fixed or variable energy price?").performClick();
		AppHost.waitUntil("consulting detail started", () -> shadowOf(activity).peekNextStartedActivity() != null);
		final Intent detail = shadowOf(activity).getNextStartedActivity();
		// The detail intent carries the post id in the long extra item; the default 0 would mean
		// the extra is missing.
		assertEquals(122, detail.getLongExtra("item", 0));
		// The detail page is built from the recorded intent, and its text is checked once loading
		// ends.
		final Activity page = Robolectric.buildActivity(PortraitPostDetailActivity.class, detail).setup().get();
		AppHost.waitUntil("consulting detail page", () -> AppHost.visibleTexts(page).stream().anyMatch(t -> t.startsWith("Deal by Anna")));
		page.finish();
		// The condition always holds, so this step cannot fail; it only passes through waitUntil
		// before the options menu is read.
		AppHost.waitUntil("menu", () -> true);
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(ResourceIds.action_filter_categories).isVisible());
		assertTrue(shadowOf(activity).clickMenuItem(ResourceIds.action_filter_categories));
		AppHost.waitUntil("filter dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		final ListView choices = dialog.getListView();
		assertEquals("Money advice", choices.getAdapter().getItem(1).toString());
		// Checks the second choice (position 1, id 1) as a tap would. The filter applies only once
		// the positive button is pressed.
		choices.performItemClick(choices.getChildAt(1), 1, 1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Both conditions are checked together, so an empty list that is still loading does not
		// pass as filtered.
		AppHost.waitUntil("filtered consulting list", () -> rowOrNull(list, "Fixed or variable energy price?") == null && rowOrNull(list, "Which phone plan for a teenager?") != null);
		// The menu is rebuilt so the filter icon reflects the active filter, after which it must
		// carry a badge layer.
		activity.invalidateOptionsMenu();
		AppHost.waitUntil("menu", () -> true);
		final LayerDrawable icon = (LayerDrawable) shadowOf(activity).getOptionsMenu().findItem(ResourceIds.action_filter_categories).getIcon();
		assertTrue(icon.findDrawableByLayerId(ResourceIds.ic_group_count) instanceof BadgeDrawable);
	}

	@Test
	public void latestCommentsOpenPostAndAuthorProfile() {
		final MainActivity activity = community(AppHost.launch(null).get());
		final AllCommentsList comments = fragment(activity.getSupportFragmentManager(), AllCommentsList.class);
		final RecyclerView list = comments.getView().findViewById(ResourceIds.rv);
		// A row in the latest-comments list shows both the comment and the title of the post it
		// belongs to.
		final View row = row(list, "Good checklist.");
		assertTrue(AppHost.visibleTexts(row).contains("How to spot a real bargain"));
		row.performClick();
		AppHost.waitUntil("post opened", () -> shadowOf(activity).peekNextStartedActivity() != null);
		final Intent post = shadowOf(activity).getNextStartedActivity();
		// Tapping the row opens the commented post, not the comment.
		assertEquals(108, post.getLongExtra("item", 0));
		row.findViewById(ResourceIds.bUser).performClick();
		final Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		// The profile activity gets the author's id in the same item extra the post pages use.
		assertEquals(7, profile.getLongExtra("item", 0));
		// The profile page loads the address the server redirects HEAD /users/7/profile to
		final Activity page = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
		final WebView web = find(page.getWindow().getDecorView(), WebView.class);
		// The address is only known once the server has answered, so the test waits for the first
		// load instead of checking at once.
		AppHost.waitUntil("profile page", () -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("http://127.0.0.1:8480/site/profile/7/", shadowOf(web).getLastLoadedUrl());
	}
}
