/*
 * Hosts a navigation drawer on top of the toolbar activity and keeps the selected drawer entry,
 * its root fragment and the checked menu item in step. onCreate first runs initDrawer to find the
 * drawer views and build the ActionBarDrawerToggle. It then lets the subclass set up its screens
 * through initScreens, and only then does restoreDrawerItem pick the starting entry from saved
 * state, the launch intent or the default. Menu taps and programmatic selections both go through
 * handleMenuSelection, which resolves the menu item to an IDrawerItem, offers it to
 * Config.drawerStrategy and the subclass hook, and otherwise records it and calls the abstract
 * openScreen. Back presses close the drawer first, then pop the back stack, then return to the
 * default entry, and finish the activity only at the default root.
 */
package de.calbezo.core.ui.base;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import app.res.DrawableIds;
import app.res.ResourceIds2;
import app.res.StringResources;

import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.ui.fragment.ScreenFragment;

public abstract class DrawerActivity extends ToolbarActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final String KEY_DRAWER_ITEM = "drawer_item";
    /**
     * Each listener here is told the current drawer item at the end of every updateDrawerState
     * call, in index order of the sparse array.
     */
    private final SparseArray<DrawerItemListener> pendingStates = new SparseArray<>();
    private ImageButton drawerButton;
    /**
     * Stays true until the first options menu is built after a drawer item exists, so that title
     * and branding are refreshed exactly once at that point.
     */
    private boolean menuInitPending = true;

    // 8388611 is Gravity.START
    public boolean handleBack() {
        // Returns true only when it actually closed an open start drawer, so callers can treat
        // that as having consumed the back or menu action.
        if (getDrawerLayout() != null && getDrawerLayout().isDrawerOpen(8388611)) {
            getDrawerLayout().closeDrawer(8388611);
            return true;
        }
        return false;
    }

    public Point getWindowCenter() {
        // The bottom offset is removed from the height before halving; e.g. a 1080x1920 window
        // with a 168 pixel offset gives (540, 876). Menu taps use this point as their reveal
        // origin.
        return new Point(getWindow().getDecorView().getWidth() / 2, (getWindow().getDecorView().getHeight() - getBottomOffset()) / 2);
    }

    public final View getHeaderView() {
        // Only the first header view is used; initDrawer pads it below the status bar.
        return getNavigationView().getHeaderView(0);
    }

    private NavigationView navigationView;

    protected final DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    private ActionBarDrawerToggle drawerToggle;

    private DrawerLayout drawerLayout;

    private MenuItem checkedMenuItem;

    private IDrawerItem currentDrawerItem;

    private ScreenFragment currentFragment;

    protected void updateMenuItems(NavigationView view) {
        for (IDrawerItem item : Config.drawerItems) {
            MenuItem menuItem = item.getMenuItem(view);
            // Entries that should not be displayed are hidden and their title is left untouched.
            if (!item.isDisplayed()) {
                menuItem.setVisible(false);
            } else if (menuItem.getTitle().toString().indexOf('%') > -1) {
                menuItem.setTitle(String.format(menuItem.getTitle().toString(), this.getString(StringResources.app_name)));
            }
        }
    }

    protected final NavigationView getNavigationView() {
        return navigationView;
    }

    public final IDrawerItem getCurrentDrawerItem() {
        return currentDrawerItem;
    }

    protected final MenuItem getMenuItem(IDrawerItem item) {
        return item.getMenuItem(this.getNavigationView());
    }

    public final ScreenFragment getCurrentFragment() {
        return currentFragment;
    }

    protected void updateDrawerState() {
        // At the root, the title comes from the checked menu item unless the current fragment
        // hides the toolbar, in which case branding is shown instead. Deeper in the back stack,
        // the title is left to the pushed screen and only branding visibility is switched.
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        int index = 0;
        if (backStackCount == 0) {
            if (getCurrentFragment() != null && getCurrentFragment().hidesToolbar()) {
                this.setTitle("");
                this.setBrandingVisibility(View.VISIBLE);
            } else {
                // An empty menu title leaves the previous toolbar title in place.
                if (this.checkedMenuItem.getTitle().length() > 0) {
                    this.setTitle(this.checkedMenuItem.getTitle());
                }

                this.setBrandingVisibility(View.GONE);
            }
        } else if (getCurrentScreen() != null && getCurrentScreen().hidesToolbar()) {
            setTitle("");
            this.setBrandingVisibility(View.VISIBLE);
        } else {
            this.setBrandingVisibility(View.GONE);
        }

        this.refreshToolbar();

        while (index < this.pendingStates.size()) {
            this.pendingStates.valueAt(index).onDrawerItemSelected(this.getCurrentDrawerItem());
            ++index;
        }
    }

    protected boolean isAtRootScreen() {
        return getSupportFragmentManager().getBackStackEntryCount() == 0;
    }

    protected boolean hasDrawerIndicator() {
        return AppInfo.getNavigationBarHeight(this) > 0;
    }

    @Override
    public void onBackStackChanged() {
        // Every back stack change re-expands the app bar and enables the drawer indicator only at
        // the root. Away from the root, toolbar navigation clicks go to the listener set in
        // initDrawer.
        super.onBackStackChanged();
        this.setAppBarExpanded(true);
        this.drawerToggle.setDrawerIndicatorEnabled(this.isAtRootScreen());
        this.updateDrawerState();
    }

    private void initDrawer() {
        // Both views must be found before anything else is wired; if either is missing, the toggle
        // is never created.
        navigationView = this.findViewById(ResourceIds2.navigationView);
        drawerLayout = this.findViewById(ResourceIds2.drawerLayout);
        if (getNavigationView() != null) {
            if (getDrawerLayout() != null) {
                // A NoSuchFieldError while resolving the padding id is logged at debug level, so
                // the rest of the setup still runs.
                try {
                    this.getNavigationView().getMenu().findItem(ResourceIds2.padding).setVisible(this.hasDrawerIndicator());
                } catch (NoSuchFieldError e) {
                    AppLogger.logDebugThrowable(e);
                }

                this.getNavigationView().setNavigationItemSelectedListener(this);
                this.updateMenuItems(this.getNavigationView());
                this.getDrawerLayout().setDrawerShadow(DrawableIds.navigation_drawer_shadow, 8388611);
                // The toggle ties the drawer to the toolbar and wraps its callbacks. Opening the
                // navigation view tracks a menu view, closing tracks the current screen again, and
                // both then forward to the overridable onDrawerOpened and onDrawerClosed hooks.
                this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, this.getToolbar(), StringResources.navigation_drawer_open, StringResources.navigation_drawer_close) {

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);
                        if (drawerView.getId() == ResourceIds2.navigationView) {
                            Action.OPEN_MENU.track("user");
                            Action.trackScreen("Menu");
                        }

                        if (DrawerActivity.this.canLockDrawer()) {
                            DrawerActivity.this.setAppBarExpanded(true);
                        }

                        DrawerActivity.this.onDrawerOpened(drawerView);
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                        // Without a current screen, getClass() here is evaluated on the anonymous
                        // toggle, so the toggle's class name is what gets tracked.
                        Action.trackScreen(DrawerActivity.this.getCurrentScreen() != null ? DrawerActivity.this.getCurrentScreen().getTrackingName() : getClass().getName());
                        DrawerActivity.this.onDrawerClosed(drawerView);
                    }
                };
                // While the drawer indicator is disabled, tapping the toolbar's navigation icon
                // calls onBackRequested instead of opening the drawer.
                this.drawerToggle.setToolbarNavigationClickListener(view -> DrawerActivity.this.onBackRequested());
                this.getDrawerLayout().addDrawerListener(this.drawerToggle);
                int statusBarHeight = AppInfo.getStatusBarHeight();
                int navigationBarHeight = AppInfo.getNavigationBarHeight(this);
                View header = this.getHeaderView().findViewById(ResourceIds2.llDrawerHeader);
                // The status bar height is added to the header's existing top padding, so the
                // header content starts below the status bar.
                header.setPadding(header.getPaddingLeft(), header.getPaddingTop() + statusBarHeight, header.getPaddingRight(), header.getPaddingBottom());
                if (Config.drawerStrategy != null) {
                    Config.drawerStrategy.onHeaderResize(this, statusBarHeight, navigationBarHeight);
                }

            }
        }
    }

    public void onBackPressed() {
        // Back is handled in a fixed order. An open drawer is closed first. If the current screen
        // reports content, nothing more happens here. Otherwise a non-empty back stack is popped
        // unless ScreenNavigator is mid-transition, a non-default root entry switches to the
        // default entry revealed from the window centre, and only the default root finishes the
        // activity.
        if (!this.handleBack() && (this.getCurrentScreen() == null || !this.getCurrentScreen().hasContent())) {
            if (this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                if (!ScreenNavigator.isTransitioning()) {
                    try {
                        // The FragmentManager can throw IllegalStateException here, for example
                        // after state was saved; the exception is logged instead of propagating.
                        super.onBackPressed();
                    } catch (IllegalStateException e) {
                        AppLogger.logErrorThrowable(e);
                    }
                }
            } else if (this.getCurrentDrawerItem() != this.getDefaultDrawerItem()) {
                this.showDrawerItem(this.getDefaultDrawerItem(), this.getWindowCenter());
            } else {
                this.finish();
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initDrawer must run before restoreDrawerItem because selection needs the navigation view
        // and the toolbar. initScreens runs before restoring so that subclass views exist by the
        // time openScreen is reached.
        this.initDrawer();
        if (Config.drawerStrategy != null) {
            Config.drawerStrategy.bindHeaderClick(this);
        }

        this.initScreens();
        this.restoreDrawerItem(savedInstanceState);
        // Aligns the indicator with a back stack that may have been restored together with the
        // activity.
        this.drawerToggle.setDrawerIndicatorEnabled(this.isAtRootScreen());
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // Later rebuilds of the menu skip the refresh, because the flag is cleared on the first
        // pass.
        if (this.getCurrentDrawerItem() != null && this.menuInitPending) {
            this.menuInitPending = false;
            this.updateDrawerState();
        }

        return result;
    }

    // 82 is KeyEvent.KEYCODE_MENU
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key closes an open drawer or else opens it, and it is reported as
        // handled even when there is no drawer layout.
        if (keyCode == 82) {
            if (!this.handleBack() && this.getDrawerLayout() != null) {
                this.getDrawerLayout().openDrawer(8388611);
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance at home clicks; anything it does not handle goes to the
        // toolbar activity.
        return this.drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after restoration lines the indicator up with the drawer's current open state.
        this.drawerToggle.syncState();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.getCurrentDrawerItem() != null) {
            // Saves the entry's ordinal. restoreDrawerItem reads it back as an index into
            // Config.drawerItems, so the order of that array must match the ordinals.
            outState.putInt("drawer_item", this.getCurrentDrawerItem().ordinal());
        }

    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && Config.drawerStrategy != null) {
            // The strategy's onResume runs every time the window regains focus, not only on the
            // activity's onResume.
            Config.drawerStrategy.onResume(this);
        }
    }

    public ScreenFragment getCurrentScreen() {
        // At the root, the fragment chosen from the drawer is the current screen. Once screens are
        // pushed, the inherited lookup decides.
        return getCurrentFragment() != null && this.getSupportFragmentManager() != null && this.getSupportFragmentManager().getBackStackEntryCount() == 0 ? this.getCurrentFragment() : super.getCurrentScreen();
    }

    protected abstract IDrawerItem getDefaultDrawerItem();

    /**
     * Unchecks the previous item before checking the new one. Passing the already checked item
     * does nothing, and passing null clears the check.
     */
    private void setCheckedMenuItem(MenuItem item) {
        MenuItem previous = this.checkedMenuItem;
        if (item != previous) {
            this.checkedMenuItem = item;
            if (previous != null) {
                previous.setChecked(false);
            }

            if (item != null) {
                item.setChecked(true);
            }

        }
    }

    protected synchronized void onAppEvent(AppEvent event, Intent intent) {
        // CHECK_DRAWER_ITEM only moves the check mark to the entry at the intent's index, without
        // opening its screen; a missing index (-1) is ignored. All other events go first to the
        // drawer strategy and then to the toolbar activity.
        if (event == AppEvent.CHECK_DRAWER_ITEM) {
            int index = intent.getIntExtra("drawer_item", -1);
            if (index > -1) {
                this.selectDrawerItem(Config.drawerItems[index]);
            }

        } else {
            if (Config.drawerStrategy != null) {
                Config.drawerStrategy.onAppEvent(this, event, intent);
            }

            super.onAppEvent(event, intent);
        }
    }

    protected final void selectDrawerItem(IDrawerItem item) {
        this.setCheckedMenuItem(this.getMenuItem(item));
    }

    protected void restoreDrawerItem(Bundle savedInstanceState) {
        // Saved state wins over the launch intent, and the launch intent wins over the default. A
        // null point means subclasses show the screen without a reveal.
        if (savedInstanceState != null) {
            // Bundle.getInt returns 0 when the key is absent, so saved state without a selected
            // item shows the first entry of Config.drawerItems.
            this.showDrawerItem(Config.drawerItems[savedInstanceState.getInt("drawer_item")], null);
        } else {
            int index = this.getIntent().getIntExtra("drawer_item", -1);
            if (index > -1) {
                // The extra is removed after use so the same intent does not select this entry
                // again.
                this.getIntent().removeExtra("drawer_item");
                this.showDrawerItem(Config.drawerItems[index], null);
            } else {
                this.showDrawerItem(this.getDefaultDrawerItem(), null);
            }

        }
    }

    public final boolean showDrawerItem(IDrawerItem item, Point point) {
        // Re-selecting the current entry returns false; if screens are stacked above it, the
        // drawer is closed and showFragment returns to the entry's root. A different entry goes
        // through the normal selection path, and true is returned whether or not it opened.
        if (this.getCurrentDrawerItem() != null && this.getCurrentDrawerItem() == item) {
            if (this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                this.handleBack();
                this.showFragment(this.getCurrentFragment(), point);
            }

            return false;
        } else {
            this.selectMenuItemFor(item, point);
            return true;
        }
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        return this.handleMenuSelection(item, this.getWindowCenter());
    }

    private boolean handleMenuSelection(MenuItem menuItem, Point point) {
        if (this.isInForeground() || menuItem != null) {
            // Returns false when the toolbar is missing, the menu item maps to no drawer entry, or
            // a strategy or subclass hook claims the selection. Returns true otherwise, which
            // makes NavigationView show the item as selected.
            if (this.getToolbar() == null) {
                return false;
            } else {
                IDrawerItem item = Config.drawerItemResolver.resolve(menuItem);
                if (item == null) {
                    return false;
                } else {
                    // The drawer is closed before the hooks run, so it shuts even when a hook
                    // takes over the selection.
                    this.handleBack();

                    try {
                        if (Config.drawerStrategy != null && Config.drawerStrategy.onDrawerItemSelected(this, item, point) || this.onDrawerItemSelected(item, point)) {
                            return false;
                        }
                    } catch (Exception e) {
                        // An exception from either hook is logged, and the selection continues as
                        // if no hook had claimed it.
                        AppLogger.logWarningThrowable(e);
                    }

                    ScreenFragment fragment = item.getScreen().create();
                    // The entry opens only in the foreground, and only when it is the first entry,
                    // differs from the current one, or has screens stacked above it. Entry,
                    // fragment and check mark are stored before updateDrawerState, so the title
                    // comes from the new menu item before openScreen shows the fragment from the
                    // given point.
                    if (this.isInForeground() && (this.getCurrentDrawerItem() == null || this.getSupportFragmentManager().getBackStackEntryCount() > 0 || item != this.getCurrentDrawerItem())) {
                        this.currentDrawerItem = item;
                        this.currentFragment = fragment;
                        this.setCheckedMenuItem(menuItem);
                        this.updateDrawerState();
                        this.openScreen(this.getCurrentFragment(), point);
                    }

                    return true;
                }
            }
        } else {
            return false;
        }
    }

    protected final void selectMenuItemFor(IDrawerItem item, Point point) {
        // Maps the entry to its navigation menu item by id, so programmatic selections follow the
        // same path as taps.
        this.handleMenuSelection(this.getNavigationView().getMenu().findItem(item.getMenuItemId()), point);
    }

    /**
     * Return true to take over a selection; the base activity then neither records nor opens the
     * entry.
     */
    protected abstract boolean onDrawerItemSelected(IDrawerItem item, Point point);

    public final void startDrawerScreen(IDrawerItem item, Class<?> activityClass) {
        // The screen's intent is retargeted at activityClass, so any extras set by toIntent are
        // kept, and the menu title is added as the "text" extra.
        this.startActivity(item.getScreen().toIntent().setClass(this, activityClass).putExtra("text", this.getMenuItem(item).getTitle()));
    }

    protected void showFragment(ScreenFragment fragment, Point point) {
        // With exactly one back stack entry, the inherited back handling pops it; deeper stacks
        // are popped through ScreenNavigator.popBackStackSafely.
        if (this.getSupportFragmentManager().getBackStackEntryCount() == 1) {
            super.onBackPressed();
        } else {
            ScreenNavigator.popBackStackSafely(this.getSupportFragmentManager(), false);
        }

    }

    protected abstract void openScreen(ScreenFragment fragment, Point point);

    /**
     * These empty hooks run after the toggle has finished its own open and close handling and
     * tracking.
     */
    protected void onDrawerOpened(View view) {
    }

    protected void onDrawerClosed(View view) {
    }

    protected abstract void initScreens();

    /**
     * When this returns true, opening the drawer also expands the app bar.
     */
    protected boolean canLockDrawer() {
        return true;
    }
}
