/*
 * Bottom navigation tabs, each with a title, icon, color and initial screen plus a per-app
 * visibility table. The table is a boolean array indexed by `App` ordinal. The short constructor
 * marks every app and the varargs one marks only the listed apps. A `(App[]) null` argument marks
 * none, so that tab is never displayed. `isDisplayed` looks up the running app's slot, and every
 * tab maps to the `DrawerItem` constant of the same name.
 */
package de.calbezo.app.base;

import app.resources.ColorRes;
import app.main.resources.DrawableResources;
import app.resources.StringResources;

import de.calbezo.core.api.App;

public enum BottomTab {

    DEALS(StringResources.menu_deals, DrawableResources.ic_loyalty_24dp,
            ColorRes.tab_deals, Screen.PAGE_DEALS),
    BONUS_DEALS(StringResources.menu_bonus_deals, DrawableResources.ic_bonus_deals_24dp,
            ColorRes.tab_deals, Screen.PAGE_BONUS_DEALS, App.MY_TOP_DEALS),
    MAGAZINE(StringResources.menu_magazine, DrawableResources.ic_import_contacts_24dp,
            ColorRes.tab_magazine, Screen.PAGE_MAGAZINE, App.DEAL_DOCTOR, App.MEIN_BABY_123),
    SHOPS(StringResources.menu_shops, DrawableResources.ic_redeem_24dp,
            ColorRes.tab_coupons, Screen.PAGE_COUPONS, (App[]) null),
    ACCOUNT(StringResources.menu_account, DrawableResources.ic_account_circle_24dp,
            ColorRes.tab_community, null, App.MY_TOP_DEALS, App.MEIN_BABY_123),
    COMMUNITY(StringResources.menu_chat, DrawableResources.ic_question_answer_24dp,
            ColorRes.tab_community, Screen.PAGE_SOCKET_CHAT, App.DEAL_DOCTOR,
            App.CHINA_GADGETS),
    FEED(StringResources.menu_feed, DrawableResources.ic_favorite_24dp, ColorRes.tab_feed, Screen.PAGE_FEED,
            App.DEAL_DOCTOR, App.MY_TOP_DEALS);

    private final int titleId;
    private final int iconId;
    private final int colorId;
    private final Screen initialPage;
    /**
     * One slot per `App` constant, false until the constructor sets it.
     */
    private final boolean[] apps = new boolean[App.values().length];

    BottomTab(int titleId, int iconId, int colorId,
              Screen initialPage) {
        // All apps are passed, so a tab such as `DEALS` is shown in every app.
        this(titleId, iconId, colorId, initialPage, App.values());
    }

    BottomTab(int titleId, int iconId, int colorId,
              Screen initialPage, App... apps) {
        this.titleId = titleId;
        this.iconId = iconId;
        this.colorId = colorId;
        this.initialPage = initialPage;

        // A null array, as for `SHOPS`, leaves every slot false.
        if (apps != null) {
            for (App app : apps) {
                this.apps[app.ordinal()] = true;
            }
        }
    }

    public int getColorId() {
        return colorId;
    }

    public DrawerItem getDrawerItem() {
        // Every tab name has a matching `DrawerItem` constant; a new tab without one makes
        // `valueOf` throw `IllegalArgumentException`.
        return DrawerItem.valueOf(name());
    }

    public int getIconId() {
        return iconId;
    }

    public Screen getInitialPage() {
        // When `App.is(DEAL_DOCTOR, CHINA_GADGETS)` holds, the deals tab opens
        // `PAGE_CATEGORIZED_DEALS`. Every other tab returns its stored page, which is null for
        // `ACCOUNT`.
        if (initialPage == Screen.PAGE_DEALS && App.is(App.DEAL_DOCTOR, App.CHINA_GADGETS)) {
            return Screen.PAGE_CATEGORIZED_DEALS;
        } else {
            return initialPage;
        }
    }

    public int getTitleId() {
        return titleId;
    }

    public boolean isDisplayed() {
        // `App.which()` selects the running app's slot in the table.
        return apps[App.which().ordinal()];
    }
}
