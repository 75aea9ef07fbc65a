/*
 * Static helpers shared by the UI tests to launch the app, set up installed apps and reach what is
 * on screen. start prepares a returning user and launches MainActivity. shown finds the visible
 * fragment, row waits for a list row holding a title while scrolling, and view resolves a view by
 * its id name at run time. tap and popupClick act as the user would, through touch events and the
 * latest popup window, and texts gives the text content that the helpers match on.
 */
package de.calbezo.app.posts;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import de.calbezo.app.AppHost;
import de.calbezo.app.R;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.api.dao.ContentDao;

/** Finds what the user sees in the post lists: the shown page of a pager, a row by its title, a view by its id name. */
public final class PostsUi {
	private PostsUi() {
	}

	/** Launches the app as a returning user (onboarding done) in a fresh process (no posts cached in memory from an earlier test). */
	public static ActivityController<MainActivity> start() {
		// ContentDao.reset runs before the launch, and the onboarding flag is committed
		// synchronously so the activity can read it when it is created.
		final Application app = AppHost.app();
		ContentDao.reset();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_app_onboarding_done), true).commit();
		return AppHost.launch(null);
	}

	/** Installs Chrome with its Custom Tabs service (besides AppHost.installDeviceApps()), as many phones have it. */
	public static void installChrome() {
		final ShadowPackageManager pm = Shadows.shadowOf(AppHost.app().getPackageManager());
		final ComponentName browser = new ComponentName("com.android.chrome", "com.android.chrome.Browser");
		final IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		view.addCategory(Intent.CATEGORY_DEFAULT);
		view.addDataScheme("http");
		// The IfNotPresent calls let the helper run more than once in a test without adding the
		// components twice; only the http scheme is registered on the browser's view filter.
		pm.addActivityIfNotPresent(browser);
		pm.addIntentFilterForActivity(browser, view);
		final ComponentName tabs = new ComponentName("com.android.chrome", "com.android.chrome.Tabs");
		pm.addServiceIfNotPresent(tabs);
		pm.addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
	}

	/** The shown fragment of that class (the primary page of a pager), searched through all fragment managers. */
	public static <T extends Fragment> T shown(final FragmentActivity activity, final Class<T> type) {
		return find(activity.getSupportFragmentManager(), type);
	}

	/**
	 * Searches depth first through fragments and their child managers and returns the first match
	 * in list order, or null. A matching fragment that is not resumed, or whose user visible hint
	 * is false, is skipped, but its children are still searched. A pager keeps neighbour pages
	 * resumed, and the hint is what singles out the shown one.
	 */
	private static <T extends Fragment> T find(final FragmentManager fm, final Class<T> type) {
		for (final Fragment f : fm.getFragments()) {
			if (type.isInstance(f) && f.isResumed() && f.getUserVisibleHint()) {
				return type.cast(f);
			}
			final T child = find(f.getChildFragmentManager(), type);
			if (child != null) {
				return child;
			}
		}
		return null;
	}

	/** Waits until a row of the fragment's list shows the title, scrolling down as the user would; returns the row. */
	public static View row(final Fragment list, final String title) {
		// A one-element array lets the lambda hand the found row back out.
		final View[] row = new View[1];
		AppHost.waitUntil("row " + title, () -> {
			final RecyclerView rv = view(list.getView(), "rv");
			row[0] = rowOf(rv, title);
			if (row[0] == null) {
				// When the row is not among the laid-out children, each poll scrolls another 150
				// px, so the search walks down the list until the row appears or the wait gives
				// up.
				rv.scrollBy(0, 150);
			}
			return row[0] != null;
		});
		return row[0];
	}

	/** A finger's tap on the middle of the view: the touch goes to the view under it that takes it. */
	public static void tap(final View view) {
		final View window = view.getRootView();
		// A second later the screen has drawn its frames, so a page scroll has ended where the finger lands.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Drawing the window applies pending layout, so getLocationInWindow reports where the view
		// is now.
		window.draw(new Canvas());
		final long now = SystemClock.uptimeMillis();
		final int[] at = new int[2];
		view.getLocationInWindow(at);
		// The centre of the view in window coordinates, e.g. a view at (0, 200) sized 400 by 100
		// is tapped at (200, 250).
		final float x = at[0] + view.getWidth() / 2f;
		final float y = at[1] + view.getHeight() / 2f;
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up at the same point 50 ms apart make a tap, not a long press.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Clicks the item with that title in the shown popup menu. */
	public static void popupClick(final String title) {
		// Takes the most recent popup window, whose content must be a ListView of MenuItems.
		final ListView list = (ListView) Shadows.shadowOf(AppHost.app()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
				AppHost.waitUntil("menu action", () -> true);
				return;
			}
		}
		throw new AssertionError("no popup item " + title);
	}

	private static View rowOf(final ViewGroup rv, final String title) {
		// Only laid-out children are checked, and the title is a substring match on their joined
		// texts, so "Free item 1" would also match a row showing "Free item 13"; a null list gives
		// null.
		for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
			if (texts(rv.getChildAt(i)).contains(title)) {
				return rv.getChildAt(i);
			}
		}
		return null;
	}

	/** The texts of the view and its children (shown or not). */
	public static String texts(final View view) {
		// Each TextView's text is followed by '|', and children are added depth first, e.g. a row
		// with a title and a price gives "title|price|".
		final StringBuilder b = new StringBuilder();
		if (view instanceof TextView) {
			b.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				b.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return b.toString();
	}

	@SuppressWarnings("unchecked")
	public static <V extends View> V view(final View root, final String idName) {
		// The cast is unchecked, so a wrong target type fails with a ClassCastException only where
		// the caller uses the result.
		return (V) root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
	}
}
