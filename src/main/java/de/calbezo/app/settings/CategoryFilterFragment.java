/*
 * Shows a list of categories for one category key, taken from the fragment's text argument or
 * "category" when there is none. That key picks what requestData fetches, what isCacheExpired
 * checks and the name getTrackingName reports. The class also keeps a set of ids that is emptied
 * each time a new item list arrives, before the base class takes the list. Subclasses can limit
 * the view types through isTopLevelOnly.
 */
package de.calbezo.app.settings;

import app.resources.LayoutIds;

import de.calbezo.app.base.RecyclerCallback;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class CategoryFilterFragment extends RecyclerScreenFragment<Category> {
    protected static final int VIEW_TYPE_SUBCATEGORY = 1;
    /**
     * Handed out by getPagingItemCount and cleared at the start of every setItems call, so ids
     * from an earlier list never survive a reload.
     */
    private final Set<Long> selectedIds = new HashSet<>();
    /**
     * Holds the key once getCategoryKey has resolved it; stays null until the first call.
     */
    private String categoryKey;

    @Override
    protected void requestData() {
        ContentDao.fetchCategories(getCategoryKey(), new RecyclerCallback(this));
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragment_static_list;
    }

    @Override
    public String getTrackingName() {
        // getCategoryKey never returns null, so this switch on a String cannot throw; for example
        // the default key "category" falls to "Category Filter".
        switch (getCategoryKey()) {
            case "userdealcat":
                return "User Deal Category Filter";
            case "magazine_tag":
                return "Magazine Category Filter";
            default:
                return "Category Filter";
        }
    }

    protected final Set<Long> getPagingItemCount() {
        return selectedIds;
    }

    /**
     * Reads the argument only on the first call. A missing argument becomes "category", so the
     * result is never null.
     */
    protected String getCategoryKey() {
        if (categoryKey == null) {
            categoryKey = getTextArg();
            if (categoryKey == null)
                categoryKey = "category";
        }
        return categoryKey;
    }

    @Override
    public synchronized void setItems(List<Category> items) {
        getPagingItemCount().clear();
        super.setItems(items);
    }

    @Override
    protected boolean isCacheExpired() {
        return ContentDao.needsCategoryUpdate(getCategoryKey());
    }

    /**
     * When isTopLevelOnly returns true, every row gets VIEW_TYPE_SUBCATEGORY, whether or not it
     * has a parent.
     */
    @Override
    protected int getDataItemType(int position) {
        // Categories without a parent get view type 0, all others the subcategory type.
        return !isTopLevelOnly() && getItems().get(position).getParentId() == null
                ? 0 : VIEW_TYPE_SUBCATEGORY;
    }

    @Override
    public Screen getScreen() {
        return Screen.CATEGORY_FILTER;
    }

    @Override
    protected boolean shouldShowEmptyView() {
        return false;
    }

    /**
     * Hook for subclasses; the base returns false, so mixed view types are used.
     */
    protected boolean isTopLevelOnly() {
        return false;
    }
}
