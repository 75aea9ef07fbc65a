/*
 * Shows the "post_tag" categories as a checkbox list. Tapping a row toggles that tag in
 * FilterManager's push tag filter. The rows always come from ContentDao's stored list for that
 * key, whatever list is passed to setItems. Each row's check state is read from FilterManager when
 * it is bound.
 */
package de.calbezo.app.settings;

import android.view.View;
import android.widget.CheckBox;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import de.calbezo.app.base.RecyclerCallback;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.dao.FilterManager;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;

import java.util.List;

public class TagFilter extends RecyclerScreenFragment<Category> {
    @Override
    protected void requestData() {
        // RecyclerCallback delivers the fetched result back to this fragment.
        ContentDao.fetchCategories("post_tag", new RecyclerCallback(this));
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragment_static_list;
    }

    @Override
    protected ItemViewHolder createViewHolder(View view, int viewType) {
        return new TagViewHolder(view);
    }

    @Override
    protected void onItemClick(View view, int position) {
        FilterManager.togglePushTag(getItems().get(position));
        // RecyclerView throws IllegalStateException when an adapter is notified during a layout
        // pass, so the refresh is skipped then.
        if (!getRecyclerView().isComputingLayout()) {
            // The item index is mapped to the adapter's index before notifying.
            getAdapter().notifyItemChanged(toAdapterPosition(position));
        }
    }

    @Override
    protected boolean isCacheExpired() {
        return ContentDao.needsCategoryUpdate("post_tag");
    }

    @Override
    protected int getLayoutId(int viewType) {
        return LayoutIds.item_tag_filter;
    }

    @Override
    public synchronized void setItems(List<Category> items) {
        // The passed list is ignored; the current stored "post_tag" list is loaded from ContentDao
        // instead.
        super.setItems(ContentDao.getCategoryList("post_tag"));
    }

    @Override
    public Screen getScreen() {
        return Screen.TAG_FILTER;
    }

    @Override
    protected boolean shouldShowEmptyView() {
        return false;
    }

    @Override
    public String getTrackingName() {
        return "Tag Filter";
    }

    private class TagViewHolder extends ItemViewHolder {
        private final CheckBox tagCheckBox;

        private TagViewHolder(View view) {
            super(view);
            tagCheckBox = view.findViewById(ResourceIds.cbTag);
        }

        @Override
        public void bindItem(int pos, Category tag) {
            tagCheckBox.setText(tag.getTitle());
            // The box is checked when the tag does not match the push tag filter, so the check
            // state is the inverse of that test.
            tagCheckBox.setChecked(!FilterManager.isMatchingPushTagFilter(String.valueOf(tag.getId())));
        }
    }
}
