/*
 * Shared options-menu behaviour for the pager screens that list posts; subclasses add their tabs
 * in loadPages. When the menu is built, the grid/list toggle is set to offer the other layout. For
 * the categorized-deal app variants, a category filter item is also shown, and its icon carries a
 * badge with the number of excluded categories for the current tab. Choosing the toggle flips the
 * stored grid preference and restarts the activity on the same tab, so every list is rebuilt in
 * the new layout.
 */
package de.calbezo.app.posts;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.FilterManager;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.EnumConstant;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.fragment.PagerMaster;
import de.calbezo.core.ui.util.MenuIconTinter;
import de.calbezo.core.ui.view.BadgeDrawable;

import java.util.List;

/**
 * Base class for all blog post lists
 */
public abstract class BasePostsMenu extends PagerMaster {

    @Override
    protected int getMenuRes() {
        // Every app variant except HOLIDAY_GURU inflates the deals menu; HOLIDAY_GURU keeps the
        // base menu.
        return App.isNot(App.HOLIDAY_GURU) ? R.menu.deals : super.getMenuRes();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The toggle is configured for all apps outside the four listed. For MONSTER_DEALZ it is
        // configured only on tabs where supportsViewToggle() is true; otherwise the item is left
        // as inflated.
        if (App.isNot(App.HOLIDAY_GURU, App.MONSTER_DEALZ, App.DEAL_DOCTOR, App.CHINA_GADGETS) || (App.is(App.MONSTER_DEALZ) && supportsViewToggle())) {
            final boolean grid = Preferences.isGridEnabled();
            final MenuItem menuItem = menu.findItem(R.id.action_toggle_view);
            if (menuItem != null) {
                // Title and icon name the layout a tap switches to: with grid enabled the item
                // offers the list view, and vice versa.
                menuItem.setTitle(grid ? R.string.menu_action_list_view : R.string.menu_action_grid_view);
                menuItem.setIcon(grid ? R.drawable.ic_view_list_24dp : R.drawable.ic_view_module_24dp);
                MenuIconTinter.setMenuItemIconColor(menuItem, getPrimaryForegroundRes());
            }
        }
        if (App.is(App.DEAL_DOCTOR, App.CHINA_GADGETS, App.MONSTER_DEALZ)) {
            final Screen screen = (Screen) getScreenAt(getIndex());
            final MenuItem menuItem = menu.findItem(R.id.action_filter_categories);
            if (menuItem != null) {
                menuItem.setTitle(R.string.filter_categories);
                MenuIconTinter.setMenuItemIconColor(menuItem, getPrimaryForegroundRes());
                // Visibility depends on app and tab: DEAL_DOCTOR shows the filter on categorized,
                // user and consulting deals, MONSTER_DEALZ on categorized and user deals, and
                // CHINA_GADGETS on categorized deals only.
                menuItem.setVisible((App.is(App.DEAL_DOCTOR) ? (screen == Screen.PAGE_CATEGORIZED_DEALS || screen == Screen.PAGE_USER_DEALS || screen == Screen.PAGE_CONSULTING) : App.is(App.MONSTER_DEALZ)
                        ? (screen == Screen.PAGE_CATEGORIZED_DEALS || screen == Screen.PAGE_USER_DEALS) : App.is(App.CHINA_GADGETS) ? (screen == Screen.PAGE_CATEGORIZED_DEALS) : false));
                // Maps the tab to the FilterManager key for its excluded categories; other tabs
                // keep null and leave the icon as inflated.
                String key = null;
                if (screen == Screen.PAGE_USER_DEALS) {
                    key = "user_deals";
                } else if (screen == Screen.PAGE_CONSULTING) {
                    key = "consulting";
                } else if (screen == Screen.PAGE_CATEGORIZED_DEALS) {
                    key = "deals";
                }
                if (key != null) {
                    final List<String> filteredIds = FilterManager.getExcludedCategoryIds(key);
                    if (filteredIds.isEmpty()) {
                        menuItem.setIcon(R.drawable.ic_filter_outline_24dp);
                    } else {
                        // The count icon must be a LayerDrawable with an ic_group_count layer,
                        // because setCountBadge casts it and replaces that layer; for example,
                        // three excluded ids give a badge reading "3".
                        menuItem.setIcon(R.drawable.ic_filter_count_24dp);
                        setCountBadge(getActivity(), menuItem, String.valueOf(filteredIds.size()));
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.action_toggle_view) {
            final boolean grid = !Preferences.isGridEnabled();
            Preferences.putBoolean(R.string.key_basic_grid, grid);
            Action.setUserProperty("settings_list_layout", grid ? "grid" : "list");
            // The restart intent targets this screen and carries the current tab's ordinal as
            // "item", so the recreated activity can reopen the same tab.
            final Intent data = getScreen().toIntent();
            final EnumConstant page = getScreenAt(getIndex());
            if (page != null) {
                data.putExtra("item", page.ordinal());
            }
            getToolbarActivity().restartActivity(data);
        }
        // Also reached after a toggle, so the base class still sees every item and decides the
        // return value.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Screen getDetailScreen() {
        // Every tab reports POST_DETAILS as its detail screen unless a subclass overrides this, as
        // DealsPosts does for its bonus tab.
        return Screen.POST_DETAILS;
    }

    /** Whether the current tab has a grid layout to toggle (my bonus deals have none). */
    protected boolean supportsViewToggle() {
        // A null tab compares unequal here, so it counts as supporting the toggle.
        return getScreenAt(getIndex()) != Screen.PAGE_MY_BONUS_DEALS;
    }

    private void setCountBadge(final Context context, final MenuItem item, final String count) {
        final LayerDrawable icon = (LayerDrawable) item.getIcon();
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_group_count);
        // Reuses a BadgeDrawable already in the layer when there is one, so repeated menu builds
        // update that badge instead of creating a new one each time.
        final BadgeDrawable badge = (reuse instanceof BadgeDrawable) ? (BadgeDrawable) reuse : new BadgeDrawable(context);

        badge.setCount(count);

        // mutate() gives this icon its own drawable state before the layer is swapped, so the
        // change is not shared with other uses of the same icon resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_group_count, badge);
    }

    @Override
    protected boolean clearsMenuOnCreate() {
        return false;
    }
}
