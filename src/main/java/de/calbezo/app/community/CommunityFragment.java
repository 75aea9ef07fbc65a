/*
 * Hosts the community tab pager, building its pages from app flags and keeping the toolbar, drawer
 * and detail pane in step with the selected page. loadPages fixes the page order, and both
 * getDefaultPosition and every getScreenAt(getIndex()) check rely on it. Only the consulting page
 * gets the tablet layout and a category filter menu item, whose icon shows a count badge of
 * excluded categories.
 */
package de.calbezo.app.community;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.resources.DrawableResources;
import app.resources.IdRes;
import app.resources.ResourceIds;
import app.resources.StringResources;

import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.base.Screen;
import de.calbezo.app.main.CategoryFilterDialog;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.FilterManager;
import de.calbezo.core.base.Action;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.fragment.PagerMaster;
import de.calbezo.core.ui.util.MenuIconTinter;
import de.calbezo.core.ui.view.BadgeDrawable;

import java.util.List;

public class CommunityFragment extends PagerMaster {

    @Override
    protected int getMenuRes() {
        // Only the DEAL_DOCTOR app inflates the community menu, which holds the category filter
        // item used below; other apps keep the parent's menu.
        return App.is(App.DEAL_DOCTOR) ? IdRes.community : super.getMenuRes();
    }

    @Override
    public boolean usesTabletLayout() {
        // Depends on the current page, so the tablet layout switches on and off as the user moves
        // between tabs.
        return getScreenAt(getIndex()) == Screen.PAGE_CONSULTING;
    }

    @Override
    protected void loadPages() {
        // The call order sets the page indices: with every flag on, consulting is 0, chat is 1 and
        // comments is 2, and comments is always added last.
        if (App.is(App.DEAL_DOCTOR)) {
            addPage(Screen.PAGE_CONSULTING, "consulting", Action.LIST_CONSULTING);
        }
        if (App.isChatEnabled()) {
            addPage(Screen.PAGE_SOCKET_CHAT, "chat", Action.LIST_CHAT);
        }
        addPage(Screen.PAGE_COMMENTS, "comments", Action.LIST_COMMENTS);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (App.is(App.DEAL_DOCTOR)) {
            Screen screen = (Screen) getScreenAt(getIndex());
            // The null check guards against a menu that lacks the filter item.
            MenuItem menuItem = menu.findItem(ResourceIds.action_filter_categories);
            if (menuItem != null) {
                menuItem.setTitle(StringResources.filter_categories);
                MenuIconTinter.setMenuItemIconColor(menuItem, getPrimaryForegroundRes());

                // The filter item is hidden on the chat and comments pages.
                boolean visible = screen == Screen.PAGE_CONSULTING;
                menuItem.setVisible(visible);

                List<String> filteredCategories = FilterManager.getExcludedCategoryIds("consulting");
                // Example: three excluded consulting categories switch to the count icon with
                // badge text "3"; with none, or off the consulting page, the plain outline icon is
                // used.
                if (visible && !filteredCategories.isEmpty()) {
                    menuItem.setIcon(DrawableResources.ic_filter_count_24dp);
                    setFilterBadge(getContext(), menuItem, String.valueOf(filteredCategories.size()));
                } else {
                    menuItem.setIcon(DrawableResources.ic_filter_outline_24dp);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceIds.action_filter_categories) {
            // On other pages the click is not consumed here and passes to the parent.
            if (getScreenAt(getIndex()) == Screen.PAGE_CONSULTING) {
                getToolbarActivity().showFragmentOnce(
                        CategoryFilterDialog.newInstance("beratungscat"));
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getDefaultPosition() {
        // With both flags on, position 1 is the chat page by the loadPages order. Otherwise the
        // first page opens: consulting for DEAL_DOCTOR without chat, else chat or comments.
        if (App.isChatEnabled() && App.is(App.DEAL_DOCTOR)) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onPageSelected(int position) {
        boolean isConsulting = getScreenAt(position) == Screen.PAGE_CONSULTING;
        if (isConsulting) {
            // Tracking happens before super runs, and only for the consulting tab.
            Action.NAVIGATETO_CONSULTING_VIA_TAB.track();
        }
        super.onPageSelected(position);
        DrawerItem drawerItem = isConsulting ? DrawerItem.CONSULTING : DrawerItem.COMMUNITY;
        // Keeps the drawer's checked entry matching the tab, either consulting or general
        // community.
        dispatchEvent(AppEvent.CHECK_DRAWER_ITEM, drawerItem.toIntent());
    }

    @Override
    protected boolean shouldLoadDetails() {
        // Details load beside the list in landscape or on the consulting page.
        return isLandscape() || usesTabletLayout();
    }

    @Override
    public Screen getDetailScreen() {
        // Chat rows open a user profile, since SocketChat dispatches a user id; other pages open
        // post details.
        return getScreenAt(getIndex()) == Screen.PAGE_SOCKET_CHAT
                ? Screen.PROFILE : Screen.POST_DETAILS;
    }

    @Override
    protected boolean shouldRestoreScroll() {
        return true;
    }

    @Override
    public Screen getScreen() {
        return Screen.COMMUNITY;
    }

    private void setFilterBadge(Context context, MenuItem badge, String text) {
        // The cast requires a layer-list icon; onCreateOptionsMenu sets the count icon just before
        // calling this.
        LayerDrawable icon = (LayerDrawable) badge.getIcon();
        // Reuse the badge drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(ResourceIds.action_filter_categories);
        // An existing BadgeDrawable is updated in place; otherwise a new one is created.
        BadgeDrawable b = reuse instanceof BadgeDrawable
                ? (BadgeDrawable) reuse : new BadgeDrawable(context);
        b.setCount(text);
        // mutate keeps the layer change from reaching other users of the drawable's shared state.
        icon.mutate();
        icon.setDrawableByLayerId(ResourceIds.ic_group_count, b);
    }

    @Override
    public String getTrackingName() {
        return "Community";
    }
}
