/*
 * Builds the magazine pager: one main magazine page always, and with HOLIDAY_GURU also one tab per
 * "magazine_tag" category. When fetchCategories returns true, the category list from ContentDao is
 * sorted and each category adds a page named "magazine_" plus its id; when the fetch later
 * succeeds, rebuildPages is called. Tab titles for these pages are looked up by the id taken back
 * from the page name.
 */
package de.calbezo.app.posts;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.types.CategoryList;
import de.calbezo.core.base.Action;

import java.util.List;

public class MagazinePager extends BasePostsMenu {

    @Override
    protected void loadPages() {
        addPage(Screen.PAGE_MAGAZINE, "magazine", Action.LIST_MAGAZINE);

        if (App.is(App.HOLIDAY_GURU)) {
            // Pages are added from the category list only when fetchCategories returns true.
            if (ContentDao.fetchCategories("magazine_tag", new Callback<CategoryList>(getContext()) {
                @Override
                public void onSuccess(CategoryList list) {
                    MagazinePager.this.rebuildPages();
                }
            })) {
                List<Category> categories = ContentDao.getCategoryList("magazine_tag");
                ContentDao.sortCategories(categories);
                for (Category category : categories) {
                    addPageWithSuffix(Screen.PAGE_MAGAZINE, "magazine_" + category.getId(),
                            Action.LIST_CATEGORY_MAGAZINE, category.getId() + " - " + category.getTitle());
                }
            }
        }
    }

    @Override
    public boolean showsTabs() {
        return App.is(App.HOLIDAY_GURU);
    }

    @Override
    protected boolean isCompactTabs() {
        // Compact tabs are never used with HOLIDAY_GURU; otherwise the superclass decides.
        return App.isNot(App.HOLIDAY_GURU) && super.isCompactTabs();
    }

    @Override
    protected String getLocalizedTitle(String name) {
        if (name.startsWith("magazine_")) {
            // The 9 characters of "magazine_" are cut off and the rest parsed as the id, e.g.
            // "magazine_42" gives 42, which selects that category's title.
            return ContentDao.getCategories("magazine_tag").get(Long.parseLong(name.substring(9))).getTitle();
        }
        return super.getLocalizedTitle(name);
    }

    @Override
    public String getTrackingName() {
        return "Magazine";
    }

    @Override
    public Screen getScreen() {
        return Screen.MAGAZINE;
    }
}
