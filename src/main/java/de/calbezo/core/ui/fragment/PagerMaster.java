/*
 * Hosts several screens as tabbed ViewPager pages. Subclasses register pages in loadPages through
 * addPage, which appends to four parallel lists (screens, titles, tracking names, actions) that
 * share one index. rebuildPages clears and refills them and resets the pager. Page fragments are
 * created lazily and cached in mFragments, through which events reach the current page or every
 * created page. A page change sends a detail-load event and tracks the page. A page or screen
 * requested while the fragment is inactive is stored and applied on the first layout after
 * onResume.
 */
package de.calbezo.core.ui.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.res.LayoutIds;
import app.res.ResourceIds2;

import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.EventDispatcher;
import de.calbezo.core.ui.base.IScreen;
import de.calbezo.core.ui.base.ScreenNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Master-Ansicht, deren Seiten per ViewPager und Tabs angezeigt werden.
 */
public abstract class PagerMaster extends ScreenFragment implements Master, ViewPager.OnPageChangeListener {
    protected abstract void loadPages();

    protected int getDefaultPosition() {
        return 0;
    }

    protected boolean isCompactTabs() {
        // Tabs are fixed when there are fewer pages than columns. For example, 3 pages at 360 dp
        // smallest width give 4 columns, so the tabs are fixed.
        return getPagerAdapter().getCount() < columnsFor(AppInfo.getResources().getConfiguration().smallestScreenWidthDp);
    }

    protected boolean shouldLoadDetails() {
        return true;
    }

    protected boolean shouldRestoreScroll() {
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragment_tab_pager;
    }

    @Override
    protected void initViews(View rootView) {
        mPager = rootView.findViewById(ResourceIds2.vp);
        tabLayout = rootView.findViewById(ResourceIds2.tl);
        // Keeps up to 8 pages on each side of the current one alive.
        getPager().setOffscreenPageLimit(8);
        getPager().addOnPageChangeListener(this);
        getPager().setAdapter(new TabPagerAdapter());
        // Pages are built only on first creation; when the view is recreated the lists are kept
        // and only the tab layout is refreshed.
        if (mScreens.isEmpty())
            rebuildPages();
        else {
            updateTabLayout();
        }
        if (tabLayout != null)
            tabLayout.setupWithViewPager(getPager());

        trackPage(getIndex());
    }

    private void updateTabLayout() {
        if (tabLayout != null) {
            tabLayout.setTabMode(isCompactTabs() ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
            // The tab bar is hidden only when there are fewer than two screens and showsTabs() is
            // false.
            tabLayout.setVisibility(mScreens.size() < 2 && !showsTabs() ? View.GONE : View.VISIBLE);
        }
    }

    private void trackPage(int position) {
        if (-1 < position && position < mActions.size())
            mActions.get(position).track(mTrackingNames.get(position));
    }

    @Override
    public void onResume() {
        super.onResume();

        // If both a page and a screen are pending, only the page is applied on this resume; the
        // screen stays pending until a later one.
        if (mPendingPos > -1 || mPendingScreen != null) {
            new OneShotLayoutListener(getPager()) {
                @Override
                protected void runOnLayout() {
                    if (mPendingPos > -1) {
                        getPager().setCurrentItem(mPendingPos, false);
                        mPendingPos = -1;
                    } else {
                        showScreen(mPendingScreen);
                        mPendingScreen = null;
                    }
                }
            };
        }
    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        // While a scroll restore is pending, the load event waits until the pager is idle again,
        // where onPageScrollStateChanged sends it.
        if (!mRestorePending) {
            sendDetailLoadEvent();
        }
        trackPage(mPosition);
    }

    @Override
    public void updateLayoutMargins() {
        for (int i = 0; i < mFragments.size(); i++) {
            ScreenFragment fragment = mFragments.valueAt(i);
            // Only active fragments that use the toolbar adjust their margins.
            if (fragment.usesToolbar() && fragment.isActive())
                fragment.updateLayoutMargins();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateTabLayout();
    }

    protected final ViewPager getPager() {
        return mPager;
    }

    protected final androidx.viewpager.widget.PagerAdapter getPagerAdapter() {
        return getPager().getAdapter();
    }

    @Override
    public final int getIndex() {
        return mPosition;
    }

    protected final ScreenFragment getFragment(int index) {
        if (-1 < index && index < mScreens.size()) {
            // A missing fragment is created only while active; when inactive and not cached, null
            // is returned. finishUpdate commits the page transaction at once.
            if (mFragments.get(index) == null && isActive()) {
                mFragments.put(index, (ScreenFragment) getPagerAdapter().instantiateItem(getPager(), index));
                // Commits the page now, so the pager's own instantiateItem finds it by tag.
                getPagerAdapter().finishUpdate(getPager());
            }
            return mFragments.get(index);
        }
        return null;
    }

    @Override
    public boolean hidesToolbar() {
        return true;
    }

    protected int columnsFor(int width) {
        // Widths up to 320 give 3 columns and up to 540 give 4. Wider screens use the aspect
        // ratio; for example, a ratio below the threshold in portrait gives 5.
        if (width <= 540) {
            return width <= 320 ? 3 : 4;
        }
        float ratio = AppInfo.getAspectRatio();
        if (ratio < ScreenNavigator.DENSITY_THRESHOLD)
            return isLandscape() ? 4 : 5;
        return isLandscape() ? 5 : 6;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    protected void selectPageDeferred(int position) {
        // Inactive: stored for onResume. No pager or no pages yet: only the position is recorded.
        // Otherwise the page is changed in a posted task, which checks the pager again because the
        // view may be gone by then.
        if (!isActive()) {
            mPendingPos = position;
        } else if (getPager() == null || mScreens.isEmpty()) {
            mPosition = position;
        } else
            createMainHandler().post(() -> {
                if (getPager() != null)
                    getPager().setCurrentItem(position);
            });
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    protected synchronized void handleEvent(AppEvent event, Intent intent) {
        switch (event) {
            case SHOW_PAGE:
            case SHOW_SCREEN:
                showScreen(getScreenExtra(intent));
                break;
            case REFRESH_PAGE:
                if (intent != null) {
                    // An unknown screen gives -1, for which getFragment returns null and nothing
                    // is sent.
                    int position = mScreens.indexOf(getScreenExtra(intent));
                    sendEvent(position, event);
                } else
                    sendEvent(mPosition, event);
                break;
            case CONTENT_REFRESHED:
            case CONTENT_LOADED:
            case LOGIN:
            case LOGOUT:
                // Broadcast to every fragment created so far, not only the current page.
                for (int i = 0; i < mFragments.size(); i++)
                    mFragments.valueAt(i).dispatchEventWithIntent(event, intent);
                break;
            case LOAD_DETAILS:
                // When loading is allowed, this falls through to default and goes to the current
                // page.
                if (!shouldLoadDetails())
                    break;
            default:
                sendEventToPage(mPosition, event, intent);
                break;
        }
    }

    protected String getLocalizedTitle(String pageTitle) {
        // For example, title "news" looks up the string "page_title_news". If it is missing, the
        // error is logged and the raw title is returned.
        String key = "page_title_" + pageTitle;
        int id = AppInfo.getResources().getIdentifier(key, "string", AppInfo.getPackageName());
        if (id == 0) {
            AppLogger.logError("Localization " + key + " not found");
            return pageTitle;
        } else
            return AppInfo.getResources().getString(id);
    }

    private void sendDetailLoadEvent() {
        // Landscape asks the page for a full load and portrait only for a preload.
        sendEvent(mPosition, isLandscape() ? AppEvent.LOAD_DETAILS : AppEvent.PRELOAD_DETAILS);
    }

    protected final void sendEvent(int index, AppEvent event) {
        sendEventToPage(index, event, null);
    }

    protected final void sendEventToPage(int index, AppEvent event, Intent intent) {
        EventDispatcher fragment = getFragment(index);
        if (fragment != null)
            fragment.dispatchEventWithIntent(event, intent);
    }

    public boolean showsTabs() {
        return true;
    }

    protected final void rebuildPages() {
        mFragments.clear();
        mScreens.clear();
        mTitles.clear();
        mTrackingNames.clear();
        mActions.clear();

        mPosition = getDefaultPosition();
        loadPages();

        // The adapter is notified only while active, but the pager itself must already exist from
        // initViews.
        if (isActive())
            getPagerAdapter().notifyDataSetChanged();
        getPager().setCurrentItem(mPosition, false);

        // The load event is sent here only when exactly one fragment is cached at this point;
        // otherwise onPageSelected sends it.
        if (mFragments.size() == 1)
            sendDetailLoadEvent();

        updateTabLayout();
    }

    protected final void addPage(IScreen screen, String title, Action action) {
        addPageWithSuffix(screen, title, action, null);
    }

    protected final void addPageWithSuffix(IScreen screen, String title, Action action, String appendix) {
        mScreens.add(screen);
        mTitles.add(title);
        // The tracking name uses the grid setting at the time the page is added, e.g. "list - "
        // followed by the suffix, or just "list" without one.
        final String viewStyle = Preferences.isGridEnabled() ? "grid" : "list";
        mTrackingNames.add(viewStyle + (appendix != null ? " - " + appendix : ""));
        mActions.add(action);
    }

    protected final IScreen getScreenAt(int index) {
        return -1 < index && index < mScreens.size() ? mScreens.get(index) : null;
    }

    protected final int indexOfScreen(IScreen screen) {
        return mScreens.indexOf(screen);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging or settling records whether a restore is needed; returning to idle with one
        // pending sends the deferred detail-load event.
        if (state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_SETTLING)
            mRestorePending = shouldRestoreScroll();
        else if (state == ViewPager.SCROLL_STATE_IDLE && mRestorePending) {
            mRestorePending = false;
            sendDetailLoadEvent();
        }
    }

    protected void showScreen(IScreen screen) {
        int page = indexOfScreen(screen);
        // While inactive the screen is stored for onResume; while active the page changes only
        // when the screen is found and differs from the current one.
        if (!isActive())
            mPendingScreen = screen;
        else if (page > -1 && page != mPosition) {
            selectPageDeferred(page);
        }
    }

    private class TabPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mScreens.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each created page gets its title as text argument and its position as index
            // argument, and is cached so events can reach it.
            mFragments.put(position, mScreens.get(position).create().setTextArg(mTitles.get(position)).setIndexArg(position));
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getLocalizedTitle(mTitles.get(position));
        }
    }

    private TabLayout tabLayout;
    private final List<String> mTrackingNames = new ArrayList<String>();
    private final List<Action> mActions = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    private boolean mRestorePending;
    private final List<IScreen> mScreens = new ArrayList<>();
    /**
     * Created page fragments, keyed by page position.
     */
    private final SparseArray<ScreenFragment> mFragments = new SparseArray<ScreenFragment>();
    private ViewPager mPager;
    private IScreen mPendingScreen;
    /**
     * -1 means no page position is pending.
     */
    private int mPendingPos = -1;
    private int mPosition;
}
