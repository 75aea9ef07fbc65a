/*
 * Shows categories as checkboxes. A box is checked when the category does not match the current
 * filter. Tapping a row toggles the category in `FilterManager` and redraws that row, plus its
 * children when it is expanded. Root rows also have an arrow icon that expands or collapses their
 * children inline. Expanded root ids are tracked in the collection from `getPagingItemCount()`. In
 * top-level-only mode every row uses the leaf layout and holder, so no row can expand.
 */
package de.calbezo.app.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import app.main.resources.DrawableRes;
import app.main.resources.LayoutRes;
import app.resources.ResourceIds;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.dao.FilterManager;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;

import java.util.List;

public class CategoryFilter extends CategoryFilterFragment {
    @Override
    protected void onItemClick(View view, int position) {
        Category category = getItems().get(position);

        FilterManager.toggleCategory(category);

        if (!getRecyclerView().isComputingLayout()) {
            // Expanded children sit directly below the row, so the range covers the row and all of
            // them. For example, 4 children means 5 rows are rebound with their new check state.
            if (getPagingItemCount().contains(category.getId())) { // is open?
                getAdapter().notifyItemRangeChanged(toAdapterPosition(position), category.getChildren().size() + 1);
            } else {
                getAdapter().notifyItemChanged(toAdapterPosition(position));
            }
        }
    }

    protected boolean isAllowed(Category category) {
        // A category is shown as allowed (checked) when it does not match the filter for this
        // screen's category key.
        return !FilterManager.isMatchingFilter(String.valueOf(category.getId()), getCategoryKey(), false);
    }

    @Override
    protected int getLayoutId(int viewType) {
        // Top-level-only mode forces the leaf layout for every row, so no expand arrows appear.
        return isTopLevelOnly() || viewType == 1 ? LayoutRes.item_category_filter_leaf
                : LayoutRes.item_category_filter_root;
    }

    @Override
    protected RecyclerScreenFragment<Category>.ItemViewHolder createViewHolder(View view, int viewType) {
        return isTopLevelOnly() || viewType == 1 ? new LeafHolder(view) : new RootHolder(view);
    }

    @Override
    public synchronized void setItems(List<Category> items) {
        // A null or empty list falls back to the DAO. The HOLIDAY_GURU app gets the full category
        // list; other apps get only top-level categories.
        if (items != null && !items.isEmpty()) {
            super.setItems(items);
        } else {
            super.setItems(App.is(App.HOLIDAY_GURU) ? ContentDao.getCategoryList(getCategoryKey())
                    : ContentDao.getTopLevelCategories(getCategoryKey()));
        }
    }

    /**
     * Label and check state are bound in the same way for leaf and root rows.
     */
    private abstract class CheckHolder extends RecyclerScreenFragment<Category>.ItemViewHolder {
        private final CheckBox checkBox;

        private CheckHolder(View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(ResourceIds.cbCategory);
        }

        @Override
        public void bindItem(int position, Category category) {
            checkBox.setText(category.getTitle());
            checkBox.setChecked(isAllowed(category));
        }
    }

    private class LeafHolder extends CheckHolder {
        private LeafHolder(View itemView) {
            super(itemView);
        }
    }

    private class RootHolder extends CheckHolder {
        private final ImageView toggle;
        /**
         * Set in `bindItem` and read by the arrow's click listener, so the listener acts on
         * whichever category the holder currently shows. It relies on `bindItem` having run before
         * any click.
         */
        private Category category;

        private RootHolder(View itemView) {
            super(itemView);

            toggle = itemView.findViewById(ResourceIds.ivToggle);
            toggle.setOnClickListener(v -> {

                if (getPagingItemCount().contains(category.getId())) {
                    getPagingItemCount().remove(category.getId());
                    getItems().removeAll(category.getChildren());
                } else {
                    getPagingItemCount().add(category.getId());
                    // `getDataPosition()` is read at click time, so the children land right below
                    // the row even if rows above it have shifted.
                    getItems().addAll(getDataPosition() + 1, category.getChildren());
                }

                refreshAdapter();
            });
        }

        @Override
        public void bindItem(int position, Category category) {
            super.bindItem(position, category);

            this.category = category;

            // Roots without children hide the arrow, so they cannot be expanded.
            toggle.setVisibility(category.getChildren().isEmpty() ? View.GONE : View.VISIBLE);
            toggle.setImageResource(getPagingItemCount().contains(category.getId()) ? DrawableRes.ic_expand_less_24dp
                    : DrawableRes.ic_expand_more_24dp);
        }
    }
}
