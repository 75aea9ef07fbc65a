/*
 * Goes from the main drawer's settings item to SettingsActivity, then from its categories
 * preference to CategoryFilterActivity. Each activity is built by Robolectric from the intent its
 * predecessor started. The blocked list starts as 7 and 21. Clicking the parent row and then the
 * Phones row must change the parent's count from 0/1 to 1/1 and append 11 to FilterManager's list.
 */
package de.calbezo.flavours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.res.ResourceIds2;
import app.resources.ResourceIds;
import de.calbezo.app.AppHost;
import de.calbezo.app.main.MainActivity;
import de.calbezo.app.settings.CategoryFilterActivity;
import de.calbezo.app.settings.SettingsActivity;
import de.calbezo.app.settings.SettingsTest;
import de.calbezo.core.api.dao.FilterManager;
import de.calbezo.app.WithApiServer;

/** MY_TOP_DEALS (-Dflavour=2): Settings → categories opens the blocker; blocking a subcategory counts on its parent. */
@RunWith(RobolectricTestRunner.class)
public class CategoryBlockerTest extends WithApiServer {
	/**
	 * Waits until the title is visible, then searches only the children currently attached to the
	 * RecyclerView, so the row must be on screen. A title that is shown but is not a row's tvTitle
	 * ends in an AssertionError carrying the title.
	 */
	private static View row(final CategoryFilterActivity activity, final String title) {
		AppHost.waitUntil(title, () -> AppHost.visibleTexts(activity).contains(title));
		final RecyclerView list = activity.findViewById(ResourceIds2.rv);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (title.contentEquals(((TextView) list.getChildAt(i).findViewById(ResourceIds.tvTitle)).getText())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(title);
	}

	@Test
	public void subcategoryIsBlockedFromTheSettings() {
		final MainActivity main = FlavourHost.start(null, "de");
		main.onNavigationItemSelected(((NavigationView) main.findViewById(ResourceIds2.navigationView)).getMenu().findItem(ResourceIds.menu_settings));
		final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		SettingsTest.tap(settings, "key_basic_categories");
		final CategoryFilterActivity blocker = Robolectric.buildActivity(CategoryFilterActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals(Arrays.asList(7L, 21L), FilterManager.getBasicCategories());

		row(blocker, "Electronics (0/1)").performClick();
		row(blocker, "Phones").performClick();
		assertNotNull(row(blocker, "Electronics (1/1)"));
		assertEquals(Arrays.asList(7L, 21L, 11L), FilterManager.getBasicCategories());
	}
}
