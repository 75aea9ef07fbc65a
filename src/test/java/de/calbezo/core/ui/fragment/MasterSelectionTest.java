/*
 * Opens a deal from the phone's deals list and swipes the detail pager. It checks that the master
 * list's selection index follows each swipe. Reaching the last item loads another page into both
 * the pager and the stored deals.
 */
package de.calbezo.core.ui.fragment;

import static org.junit.Assert.assertEquals;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.calbezo.app.AppHost;
import de.calbezo.app.WithApiServer;
import de.calbezo.app.details.PostDetailActivity;
import de.calbezo.app.details.PostDetailsTest;
import de.calbezo.app.main.MainActivity;
import de.calbezo.app.posts.PostsUi;
import de.calbezo.core.api.dao.ContentDao;

/** Master selection on a phone: the deals list follows the detail pager's swipes and loads its next page near the end. */
@RunWith(RobolectricTestRunner.class)
public class MasterSelectionTest extends WithApiServer {
	@Test
	public void swipingTheDetailMovesTheSelectionAndLoadsTheNextPageAtTheEnd() {
		// Adds older deals to the stub so there is a next page to load.
		PaginatedListFragmentTest.olderDeals(api);
		final MainActivity main = PostsUi.start().get();
		final PaginatedListMaster<?> master = PostsUi.shown(main, PaginatedListMaster.class);
		final PostDetailActivity detail = PostDetailsTest.openDeal(main, "Robot vacuum with mop");
		final ViewPager pager = PostsUi.view(detail.getWindow().getDecorView(), "vp");
		// The opened deal is the first row.
		assertEquals(0, master.getAdjustedIndex());
		pager.setCurrentItem(1);
		AppHost.waitUntil("selection follows", () -> master.getAdjustedIndex() == 1);
		final int last = pager.getAdapter().getCount() - 1;
		pager.setCurrentItem(last);
		// The pager grows once the next page has arrived.
		AppHost.waitUntil("next page in the detail pager", () -> pager.getAdapter().getCount() > last + 1);
		// The selection stays on the item that was last before the load.
		assertEquals(last, master.getAdjustedIndex());
		// The pager holds exactly the stored deals, so the new page went into ContentDao as well.
		assertEquals(pager.getAdapter().getCount(), ContentDao.getPosts("deals").size());
	}
}
