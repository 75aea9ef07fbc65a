/*
 * Navigation drawer entries, each tied to a menu item id and a per-app visibility table indexed by
 * `App` ordinal. A static `SparseArray` maps menu item ids back to constants so a selected
 * `MenuItem` can be resolved. `getScreen` maps each entry to the `Screen` constant of the same
 * name. `isDisplayed` checks the running app's slot and then country rules for a few entries, and
 * `toIntent` stores the ordinal under "drawer_item".
 */
package de.calbezo.app.base;

import android.content.Intent;
import android.util.SparseArray;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

import app.resources.ResourceIds;

import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.CountryManager;
import de.calbezo.core.ui.base.IDrawerItem;
import de.calbezo.core.ui.base.IScreen;

public enum DrawerItem implements IDrawerItem {

    HOME(ResourceIds.menu_home, App.HOLIDAY_GURU),
    BOOKING(ResourceIds.menu_booking, App.HOLIDAY_GURU),
    DEALS(ResourceIds.menu_deals),
    USER_DEALS(ResourceIds.menu_user_deals, App.MY_TOP_DEALS),
    BONUS_DEALS(ResourceIds.menu_bonus_deals, App.DEAL_DOCTOR, App.MY_TOP_DEALS),
    MY_BONUS_DEALS(ResourceIds.menu_my_bonus_deals, App.MONSTER_DEALZ),
    TOP_DEALS(ResourceIds.menu_top_deals, App.CHINA_GADGETS),
    SHOPS(ResourceIds.menu_shops, (App[]) null),
    MAGAZINE(ResourceIds.menu_magazine, App.HOLIDAY_GURU, App.CHINA_GADGETS, App.MY_TOP_DEALS),
    RECOMMENDATIONS(ResourceIds.menu_recommendations, App.HOLIDAY_GURU),
    FAVORITES(ResourceIds.menu_favorites, App.HOLIDAY_GURU),
    FEED(ResourceIds.menu_feed, (App[]) null),
    LINKED_SITE(ResourceIds.menu_linked_site, (App[]) null),
    LINKED_APP(ResourceIds.menu_linked_app, (App[]) null),
    CONSULTING(ResourceIds.menu_consulting, App.DEAL_DOCTOR),
    COMMUNITY(ResourceIds.menu_community, App.DEAL_DOCTOR, App.CHINA_GADGETS, App.MONSTER_DEALZ),
    PROMOTIONS(ResourceIds.menu_promotions, App.HOLIDAY_GURU),
    ACCOUNT(ResourceIds.menu_account, App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MONSTER_DEALZ, App.MEIN_BABY_123),
    SETTINGS(ResourceIds.menu_settings),
    PUSH_SETTINGS(ResourceIds.menu_push_settings, App.DEAL_DOCTOR, App.CHINA_GADGETS, App.MY_TOP_DEALS, App.HOLIDAY_GURU, App.MONSTER_DEALZ, App.MEIN_BABY_123),
    FACEBOOK(ResourceIds.menu_facebook),
    RATE(ResourceIds.menu_rate),
    SHARE(ResourceIds.menu_share),
    CONTACT(ResourceIds.menu_contact),
    ABOUT(ResourceIds.menu_about, App.CHINA_GADGETS, App.DEAL_DOCTOR, App.HOLIDAY_GURU),
    PRIVACY_POLICY(ResourceIds.menu_privacy),
    IMPRINT(ResourceIds.menu_imprint),
    PUSH_RESULTS(ResourceIds.menu_push_results, (App[]) null);

    /**
     * Filled once from the static block; two constants with the same id would leave only the later
     * one mapped.
     */
    private static final SparseArray<DrawerItem> ITEMS = new SparseArray<>();

    private final int menuItemId;
    private final boolean[] apps = new boolean[App.values().length];

    static {
        // Enum constants are constructed before this static block runs, so `values()` is complete
        // here.
        DrawerItem[] values = values();
        for (DrawerItem drawerItem : values) {
            ITEMS.put(drawerItem.getMenuItemId(), drawerItem);
        }
    }

    DrawerItem(int menuItemId) {
        // The short form enables the entry in every app, as for `SETTINGS`.
        this(menuItemId, App.values());
    }

    DrawerItem(int menuItemId, App... apps) {
        this.menuItemId = menuItemId;

        // A `(App[]) null` argument, as for `SHOPS` or `FEED`, leaves all slots false, so
        // `isDisplayed` returns false in every app.
        if (apps != null) {
            for (App app : apps) {
                this.apps[app.ordinal()] = true;
            }
        }
    }

    @Override
    public MenuItem getMenuItem(NavigationView navigationView) {
        // `findItem` returns null when the menu has no item with this id.
        return navigationView.getMenu().findItem(menuItemId);
    }

    @Override
    public int getMenuItemId() {
        return menuItemId;
    }

    @Override
    public IScreen getScreen() {
        // Requires a `Screen` constant with this exact name; `valueOf` throws otherwise.
        return Screen.valueOf(name());
    }

    @Override
    public boolean isDisplayed() {
        // Checks run in order: app slot, the `CHINA_GADGETS` rule, the `RECOMMENDATIONS` rule,
        // then `BOOKING` in `HOLIDAY_GURU`. `BOOKING` is kept only for country code de, ch or at,
        // ignoring case; for example "AT" shows it and "fr" hides it. Anything passing the slot
        // check and not caught by these rules is shown.
        if (!apps[App.which().ordinal()]) {
            return false;
        } else if ((this == FACEBOOK || this == MAGAZINE) && App.is(App.CHINA_GADGETS)
                && !"de".equalsIgnoreCase(CountryManager.getCurrentCountryCode())) {
            // In `CHINA_GADGETS`, `FACEBOOK` and `MAGAZINE` are hidden unless the country code is
            // "de", ignoring case.
            return false;
        } else if (this == RECOMMENDATIONS && App.is(App.HOLIDAY_GURU) && !"de".equals(CountryManager.getCurrentCountryCode())) {
            // In `HOLIDAY_GURU`, `RECOMMENDATIONS` needs the code to equal "de" exactly; a null
            // code or "DE" hides it.
            return false;
        } else {
            // booking is only offered for de, ch and at
            return this != BOOKING || !App.is(App.HOLIDAY_GURU) || !(!"de".equalsIgnoreCase(CountryManager.getCurrentCountryCode())
                    & !"ch".equalsIgnoreCase(CountryManager.getCurrentCountryCode())
                    & !"at".equalsIgnoreCase(CountryManager.getCurrentCountryCode()));
        }
    }

    public static DrawerItem valueOf(MenuItem item) {
        // Returns null for a null item and for an id not in the map.
        return item == null ? null : ITEMS.get(item.getItemId());
    }

    @Override
    public Intent toIntent() {
        // Encoded by ordinal, so reordering constants changes what stored intents decode to.
        return new Intent().putExtra("drawer_item", ordinal());
    }
}
