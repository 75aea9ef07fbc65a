/*
 * Lets the user block individual subcategories of a two-level category tree. Top-level rows expand
 * and collapse: their children are inserted right after them in the item list, or removed again.
 * The ids of expanded roots are kept in the collection returned by `getPagingItemCount()`. Tapping
 * a child toggles it in the `FilterManager` basic-category list and redraws both the child and its
 * parent. The parent's label shows how many children are blocked. `setItems` always reloads the
 * top-level categories, so collapsed children never appear in the list until expanded.
 */
package de.calbezo.app.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.main.resources.DrawableRes;
import app.main.resources.LayoutRes;
import app.resources.ResourceIds;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.dao.FilterManager;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;

import java.util.List;

public class CategoryBlocker extends CategoryFilterFragment {
    @Override
    protected void onItemClick(View view, int position) {
        // `position` is a data index into `getItems()`; it is converted with `toAdapterPosition`
        // before any adapter notification.
        Category category = getItems().get(position);

        // A null parent id marks a root row; anything else is a blockable child.
        if (category.getParentId() == null) {

            if (getPagingItemCount().contains(category.getId())) {
                getPagingItemCount().remove(category.getId());
                // Collapsing removes the children by equality, wherever they sit in the list.
                getItems().removeAll(category.getChildren());
            } else {
                getPagingItemCount().add(category.getId());
                // Children go directly below their root: a root at index 2 with 3 children puts
                // them at indices 3–5.
                getItems().addAll(position + 1, category.getChildren());
            }

            refreshAdapter();
        } else {

            FilterManager.toggleBasicCategory(category);

            // The parent's label counts blocked children, so it must be redrawn too. Notifications
            // are skipped while the RecyclerView is computing a layout, because notifying during a
            // layout pass is not allowed.
            if (category.getParent() != null && !getRecyclerView().isComputingLayout()) {
                getAdapter().notifyItemChanged(toAdapterPosition(getItems().indexOf(category.getParent())));
            }

            // The blocked set has changed, so running API work is stopped and cached posts under
            // the "deals" key are removed.
            Api.stop();
            ContentDao.removePosts("deals");
        }

        if (!getRecyclerView().isComputingLayout()) {
            getAdapter().notifyItemChanged(toAdapterPosition(position));
        }
    }

    @Override
    protected int getLayoutId(int viewType) {
        // View type 1 gets the leaf layout; every other type gets the root layout.
        return viewType == 1 ? LayoutRes.item_category_blocker_leaf
                : LayoutRes.item_category_blocker_root;
    }

    @Override
    protected RecyclerScreenFragment<Category>.ItemViewHolder createViewHolder(View view, int viewType) {
        return viewType == 1 ? new LeafHolder(view) : new RootHolder(view);
    }

    @Override
    public synchronized void setItems(List<Category> items) {
        // Ignores its argument and always loads the top-level categories for `getCategoryKey()`;
        // expanded children are added later by `onItemClick`.
        super.setItems(ContentDao.getTopLevelCategories(getCategoryKey()));
    }

    @Override
    public Screen getScreen() {
        return Screen.CATEGORY_BLOCKER;
    }

    @Override
    public String getTrackingName() {
        return "Category Blocker";
    }

    /**
     * Binds a title and one icon, both supplied by the subclass for the row's kind.
     */
    private abstract class CategoryHolder extends RecyclerScreenFragment<Category>.ItemViewHolder {
        private final TextView title;
        private final ImageView toggle;

        private CategoryHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(ResourceIds.tvTitle);
            toggle = itemView.findViewById(ResourceIds.ivToggle);
        }

        @Override
        public void bindItem(int position, Category category) {
            title.setText(getLabel(category));
            toggle.setImageResource(getIconRes(category));
        }

        protected abstract int getIconRes(Category category);

        protected abstract String getLabel(Category category);
    }

    private class LeafHolder extends CategoryHolder {
        private LeafHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected int getIconRes(Category category) {
            // Returns 0 for unblocked categories, which clears the icon.
            return FilterManager.getBasicCategories().contains(category.getId()) ? DrawableRes.ic_block_24dp : 0;
        }

        @Override
        protected String getLabel(Category category) {
            return category.getTitle();
        }
    }

    private class RootHolder extends CategoryHolder {

        private RootHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected int getIconRes(Category category) {
            // The arrow points up for expanded roots and down for collapsed ones.
            return getPagingItemCount().contains(category.getId()) ? DrawableRes.ic_expand_less_24dp
                    : DrawableRes.ic_expand_more_24dp;
        }

        @Override
        protected String getLabel(Category category) {
            // Counts blocked direct children: 2 blocked out of 5 gives "Title (2/5)".
            List<Long> basicCategories = FilterManager.getBasicCategories();

            int count = 0;

            for (Category child : category.getChildren()) {
                if (basicCategories.contains(child.getId())) {
                    count++;
                }
            }

            return category.getTitle() + " (" + count + "/" + category.getChildren().size() + ")";
        }
    }
}
