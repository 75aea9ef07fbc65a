/*
 * Spinner-based user-deals list with the same CHINA_GADGETS rules as UserDealsCategoryPosts: no
 * saved-category key, no header rows, and the action-button layout for view type -3. It reports
 * the user-deals page and uses the "userdealcat" key.
 */
package de.calbezo.app.posts;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.App;

/**
 * Displays a list of user deals.
 */
public class UserDealsPosts extends SpinnerCategorizedPostsList {

    @Override
    protected int updateFilters() {
        return (App.is(App.CHINA_GADGETS) ? 0 : R.string.key_user_deals_category);
    }

    @Override
    protected int loadSavedCategory() {
        // Returns the string resource id R.string.all_user_deals rather than reading any stored
        // value.
        return R.string.all_user_deals;
    }

    @Override
    protected int getLayoutId(final int viewType) {
        return (App.is(App.CHINA_GADGETS) && viewType == -3) ? R.layout.item_action_button : super.getLayoutId(viewType);
    }

    @Override
    protected int getHeaderCount() {
        return (App.is(App.CHINA_GADGETS) ? 0 : super.getHeaderCount());
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_USER_DEALS;
    }

    @Override
    protected String isPreferenceFiltered() {
        return "userdealcat";
    }
}
