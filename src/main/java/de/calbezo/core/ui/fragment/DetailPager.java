/*
 * Shows a list of items as ViewPager pages and keeps the selected item, its index and the
 * selection text in step with the pager. setItems replaces the list and builds a fresh adapter.
 * onPageSelected and selectIndex move the selection, send it as DETAIL_SELECTED and forward
 * SELECT_DETAIL to the previous screen. App-bar offsets and login or logout events go to the
 * selected page and its two neighbours. Subclasses create the page fragments, load content in
 * prepareContent and react in onItemChanged and onSelectionChanged.
 */
package de.calbezo.core.ui.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;

import app.res.LayoutIds;
import app.res.ResourceIds2;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.DetailActivity;
import de.calbezo.core.ui.base.EventDispatcher;
import de.calbezo.core.ui.base.ScreenNavigator;
import de.calbezo.core.ui.view.InterruptibleViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Basis-Klasse für die Detail-Ansicht, deren Einträge per ViewPager angezeigt werden.
 */
public abstract class DetailPager<T> extends ScreenFragment implements Detail, ViewPager.OnPageChangeListener {
    protected abstract void showPage(int position, boolean animate);

    protected abstract Fragment createPage(int position);

    protected abstract void prepareContent();

    protected abstract void onItemChanged();

    protected abstract void onSelectionChanged();

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragment_interruptible_pager;
    }

    @Override
    public void onPause() {
        // On phones, and on tablets outside DetailActivity, the current page is shown again
        // without animation before pausing.
        if (!isTablet() || !isInDetailActivity())
            showPage(mSelectedIndex, false);
        super.onPause();
    }

    protected int getBottomOffset() {
        // Inside DetailActivity the bottom margin becomes the negative navigation bar height,
        // which moves the pager's bottom edge down by that amount; elsewhere it is 0.
        return isInDetailActivity() ? -AppInfo.getNavigationBarHeight(getActivity()) : 0;
    }

    @Override
    protected void initViews(View rootView) {
        mInDetailActivity = getActivity() instanceof DetailActivity;
        // While true, isPagerVisible reports visible until the first onPageSelected clears it.
        mLoadPending = isInDetailActivity() || isLandscape();
        mPager = rootView.findViewById(ResourceIds2.vp);
        // On first creation selectedText already holds the text argument from onCreate, so
        // updateText returns at once; the visible work is updateLayoutMargins, which runs
        // prepareContent. On view recreation the existing adapter is reattached and the items are
        // kept.
        if (getPagerAdapter() == null) {
            updateText(getSelectedText());
            updateLayoutMargins();
            mPager.unlockSwiping();
        } else {
            getPager().setAdapter(getPagerAdapter());
        }

        // Only a positive saved offset is replayed; zero or a negative offset is skipped.
        if (mSavedOffset > 0)
            onOffsetChanged(null, mSavedOffset);

        // The text argument takes precedence; the item id is used only when it is positive.
        String itemArg = getItemArg();
        if (itemArg != null)
            selectText(itemArg);
        else {
            long itemId = getItemIdArg();
            if (itemId > 0)
                selectItemId(itemId);
        }
    }

    @Override
    public void onDestroyView() {
        if (getPager() != null)
            getPager().clearOnPageChangeListeners();
        super.onDestroyView();
    }

    protected final T getSelectedItem() {
        return mSelectedItem;
    }

    protected final void setSelectedItem(T selectedItem) {
        mSelectedItem = selectedItem;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setSelectedText(getTextArg());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getPager() != null) {
            // Removing first keeps repeated onResume calls from registering this listener twice;
            // onDestroyView clears the listeners again.
            getPager().removeOnPageChangeListener(this);
            getPager().addOnPageChangeListener(this);
        }
    }

    protected final int getSelectedIndex() {
        return mSelectedIndex;
    }

    protected final String getSelectedText() {
        return this.selectedText;
    }

    protected final List<T> getItems() {
        return mItems;
    }

    protected final ViewPager getPager() {
        return mPager;
    }

    protected final PagerAdapter getPagerAdapter() {
        return mPagerAdapter;
    }

    @Override
    public final void updateLayoutMargins() {
        // Returns when not active. Otherwise prepareContent runs on every call, even when the
        // margin is unchanged.
        if (!isActive())
            return;

        prepareContent();

        int bottomMargin = getBottomOffset();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getPager().getLayoutParams();
        // requestLayout is skipped when the margin already matches.
        if (layoutParams.bottomMargin == bottomMargin)
            return;

        layoutParams.bottomMargin = bottomMargin;
        getPager().requestLayout();
    }

    protected int findSelectedIndex() {
        // Returns -1 when the selected item is not in the list, since indexOf compares with
        // equals.
        return getItems().indexOf(getSelectedItem());
    }

    protected final boolean isInDetailActivity() {
        return mInDetailActivity;
    }

    protected final void sendSelectionBroadcast() {
        // The "item" extra is the long id when it is positive, otherwise the string text; when
        // there is neither, no event is sent.
        Intent intent = new Intent().putExtra("text", getSelectedText());
        if (getItemId() > 0)
            intent.putExtra("item", getItemId());
        else if (getText() != null)
            intent.putExtra("item", getText());
        else
            return;

        dispatchEvent(AppEvent.DETAIL_SELECTED, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutMargins();
        sendSelectionBroadcast();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The offset is stored before the check, so initViews can replay it even while syncing is
        // off.
        mSavedOffset = verticalOffset;
        if (!isOffsetSyncEnabled())
            return;

        // Neighbours are included so adjacent pages stay aligned during a swipe. Out-of-range
        // positions are ignored, so at index 0 the -1 call does nothing.
        dispatchOffsetToPage(appBarLayout, verticalOffset, mSelectedIndex);
        dispatchOffsetToPage(appBarLayout, verticalOffset, mSelectedIndex - 1);
        dispatchOffsetToPage(appBarLayout, verticalOffset, mSelectedIndex + 1);
    }

    protected boolean isOffsetSyncEnabled() {
        return true;
    }

    protected final void setItems(List<T> items) {
        // Starting from -1 means the target page normally comes from findSelectedIndex() below,
        // unless a page callback has already set the index.
        mSelectedIndex = -1;
        if (items == null)
            items = new ArrayList<>();

        if (!items.isEmpty()) {
            // When a non-empty list replaces a non-empty one, mSuppressSelect makes the
            // onPageSelected triggered by setCurrentItem skip SELECT_DETAIL and
            // onSelectionChanged.
            if (!getItems().isEmpty())
                mSuppressSelect = true;

            // Swiping stays locked until the 500 ms unlock posted at the end of this method; that
            // unlock is also posted for an empty list.
            mPager.lockSwiping();
        }

        mItems = items;
        mPagerAdapter = new DetailPagerAdapter();
        getPager().setAdapter(getPagerAdapter());
        if (!items.isEmpty()) {
            getPager().setCurrentItem(mSelectedIndex > -1 ? mSelectedIndex : findSelectedIndex());
            mSuppressSelect = false;
        }

        selectCurrentItem();
        new Handler().postDelayed(() -> mPager.unlockSwiping(), 500);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int position) {
        // An out-of-range position clears the list through setItems(null), which substitutes an
        // empty list.
        if (position < 0 || getItems().size() <= position) {
            mSelectedIndex = -1;
            setItems(null);
        } else {
            int oldIndex = mSelectedIndex;
            mSelectedIndex = position;
            setSelectedItem(getItems().get(position));
            sendSelectionBroadcast();
            // selectCurrentItem runs here for its side effects (selected item, onItemChanged)
            // whenever the list is non-empty. The follow-up runs only when it succeeds, the index
            // actually changed, the pager is visible and selection is not suppressed.
            if (!getItems().isEmpty() && selectCurrentItem() && position != oldIndex && isPagerVisible() && !mSuppressSelect) {
                // The previous screen is told about the new index only when there is more than one
                // item to choose from.
                if (getItems().size() > 1 && ScreenNavigator.getPreviousScreen() != null)
                    ScreenNavigator.getPreviousScreen().dispatchEventWithIntent(AppEvent.SELECT_DETAIL, new Intent().putExtra("text", getSelectedText()).putExtra("index", position));

                onSelectionChanged();
                // The page being left gets RESET_SCROLL; this is skipped when nothing was selected
                // before.
                if (oldIndex > -1)
                    dispatchEventToPage(AppEvent.RESET_SCROLL, null, oldIndex);
            }
        }
        mLoadPending = false;
    }

    private boolean isPagerVisible() {
        return mLoadPending || getView() != null && getView().getParent() != null && ((View) getView().getParent()).getVisibility() == View.VISIBLE;
    }

    private boolean selectCurrentItem() {
        // Repairs a stale index from the selected item. Example: with 3 items, index 5 and the
        // selected item at position 1, the index becomes 1, the item is set, onItemChanged runs
        // and the method returns true. If the item is not found, the index stays -1 and it returns
        // false.
        if ((mSelectedIndex < 0 || getItems().size() <= mSelectedIndex) && getSelectedItem() != null)
            mSelectedIndex = findSelectedIndex();

        // an empty list is accepted and clears the selected item
        if (!getItems().isEmpty() && (-1 >= mSelectedIndex || mSelectedIndex >= getItems().size()))
            return false;

        setSelectedItem(getItems().isEmpty() ? null : getItems().get(mSelectedIndex));
        onItemChanged();
        return true;
    }

    protected final void setSelectedText(String selectedText) {
        this.selectedText = selectedText;
    }

    @Override
    public void updateText(String text) {
        // The same text, including both null, leaves everything unchanged.
        if (TextUtils.equals(text, getSelectedText())) {
            return;
        }

        // The old page is shown without animation before the list is emptied; updateLayoutMargins
        // then lets prepareContent load content for the new text.
        showPage(mSelectedIndex, false);
        setSelectedText(text);
        setItems(null);
        mSelectedIndex = -1;
        getItems().clear();
        updateLayoutMargins();
    }

    @Override
    public void selectIndex(int index) {
        // An out-of-range index falls back to 0; with an empty list nothing happens.
        if (index < 0 || getItems().size() <= index) {
            index = 0;
        }

        if (!getItems().isEmpty()) {
            setSelectedItem(getItems().get(index));
            getPager().setCurrentItem(index);
            // When nothing was selected yet, or the pager is not visible, onPageSelected is called
            // directly instead of waiting for the pager's callback.
            if (mSelectedIndex < 0) {
                mPager.unlockSwiping();
                onPageSelected(index);
            } else if (!isPagerVisible())
                onPageSelected(index);
        }
    }

    @Override
    protected synchronized void handleEvent(AppEvent event, Intent intent) {
        switch (event) {
            case LOGIN:
            case LOGOUT:
                dispatchEventToPage(event, intent, mSelectedIndex);
                dispatchEventToPage(event, intent, mSelectedIndex - 1);
                dispatchEventToPage(event, intent, mSelectedIndex + 1);
                break;
            case REFRESH_DETAILS:
                // Margins are refreshed when the event carries no text or carries the selected
                // text.
                if (intent == null || !intent.hasExtra("text") || TextUtils.equals(intent.getStringExtra("text"), getSelectedText()))
                    updateLayoutMargins();
                break;
            case CONTENT_REFRESHED:
                // A refresh is matched by item id when that id is positive, otherwise by text. It
                // is passed to the selected page only when selectCurrentItem succeeds.
                if (getItemId() > 0) {
                    long itemId = intent != null ? intent.getLongExtra("item", 0) : 0;
                    if (getItemId() == itemId && selectCurrentItem())
                        dispatchEventToPage(event, intent, mSelectedIndex);
                } else if (getText() != null) {
                    String text = intent != null ? intent.getStringExtra("item") : null;
                    if (TextUtils.equals(getText(), text) && selectCurrentItem())
                        dispatchEventToPage(event, intent, mSelectedIndex);
                    return;
                }
                break;
            case CONTENT_LOADED:
                // CONTENT_LOADED is swallowed here and never reaches the base handler.
                return;
            default:
                super.handleEvent(event, intent);
                break;
        }
    }

    protected final void dispatchEventToPage(AppEvent event, Intent intent, int position) {
        // Positions outside 0..count-1 are ignored. instantiateItem returns the page fragment for
        // the position, and a failing cast or call is logged instead of thrown.
        if (getPagerAdapter() == null || -1 >= position || position >= getPagerAdapter().getCount())
            return;

        try {
            ((EventDispatcher) getPagerAdapter().instantiateItem(getPager(), position)).dispatchEventWithIntent(event, intent);
        } catch (Exception exception) {
            AppLogger.logErrorThrowable(exception);
        }
    }

    private void dispatchOffsetToPage(AppBarLayout appBarLayout, int verticalOffset, int position) {
        if (getPagerAdapter() == null || -1 >= position || position >= getPagerAdapter().getCount())
            return;

        try {
            ((AppBarLayout.OnOffsetChangedListener) getPagerAdapter().instantiateItem(getPager(), position)).onOffsetChanged(appBarLayout, verticalOffset);
        } catch (Exception exception) {
            AppLogger.logErrorThrowable(exception);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 0 is ViewPager's idle state, so the page is shown with animation once scrolling stops.
        if (state == 0)
            showPage(mSelectedIndex, true);
    }

    @Override
    public String getTrackingName() {
        return null;
    }

    /**
     * The page count follows getItems() at each call, and each page comes from createPage.
     */
    private class DetailPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return getItems().size();
        }

        @Override
        public Fragment getItem(int position) {
            return createPage(position);
        }
    }

    /**
     * Set while setItems moves the pager to a new list, so that move is not treated as a user
     * selection.
     */
    private boolean mSuppressSelect;
    private boolean mLoadPending;
    private InterruptibleViewPager mPager;
    private String selectedText;
    private List<T> mItems = new ArrayList<>();
    private T mSelectedItem;
    /**
     * -1 means no page is selected.
     */
    private int mSelectedIndex = -1;
    private int mSavedOffset;
    private PagerAdapter mPagerAdapter;
    private boolean mInDetailActivity;
}
