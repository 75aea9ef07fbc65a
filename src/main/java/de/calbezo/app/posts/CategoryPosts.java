/*
 * Lists posts for one active category plus its children. The category comes from a numeric suffix
 * in the base cache key or, when there is none, from a saved preference. The active id then
 * rewrites the cache key. If that id is found in the category map, the base request is replaced
 * with one filtered to that category's ids.
 */
package de.calbezo.app.posts;

import android.os.Bundle;

import com.octo.android.robospice.request.SpiceRequest;

import de.calbezo.app.R;
import de.calbezo.core.api.CategoryMapper;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.request.PostListRequest;
import de.calbezo.core.api.types.PostList;
import de.calbezo.core.base.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays posts of a category including its subcategories
 */
public class CategoryPosts extends PostsList {

	/**
	 * Filled at construction, when categoryId is still 0, so this class reads the "category" map
	 * while UserDealsCategoryPosts reads "userdealcat".
	 */
	private final List<Category> categories = new ArrayList<Category>(ContentDao.getCategories(isPreferenceFiltered()).values());
	private long categoryId;
	private long activeCategoryId;

	private void loadSavedCategory() {
		if(updateFilters() > 0){
			// updateFilters() yields a preference key only when no fixed category came from the
			// cache key; the fixed id also serves as the default value.
			activeCategoryId = Preferences.getLong(updateFilters(), categoryId);
		}
	}

	protected String isPreferenceFiltered() {
		return categoryId > 0L ? super.getCacheKey() : "category";
	}
	
	protected int updateFilters() {
		return categoryId > 0L ? 0 : R.string.key_deals_category;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(super.getCacheKey().startsWith("deals_")){
			// Example: cache key "deals_42" strips to "42", giving categoryId 42.
			categoryId = Long.parseLong(super.getCacheKey().replaceAll("[^0-9]+", ""));
			activeCategoryId = categoryId;
		}
		loadSavedCategory();
	}

	@Override
	public String getCacheKey() {
		// Example: "deals_42" with active id 7 becomes "deals_7".
		return (activeCategoryId > 0L ? super.getCacheKey().replaceFirst("_[0-9]+", "") + "_" + activeCategoryId : super.getCacheKey());
	}

	@Override
	protected SpiceRequest<PostList> createPostRequest(final int page) {
		if (activeCategoryId > 0L) {
			Category activeCategory = null;
			for(Category category : categories){
				if(category.getId() == activeCategoryId){
					activeCategory = category;
					break;
				}
			}
			if(activeCategory != null){
				// the active category and all of its children
				final List<String> ids = new ArrayList<String>();
				ids.add(String.valueOf(activeCategoryId));
				for(Category child : activeCategory.getChildren()){
					ids.add(String.valueOf(child.getId()));
				}
				// Fifteen posts per page; the post type is derived from the rewritten cache key.
				return new PostListRequest(page, 15, false, ids, CategoryMapper.toPostType(getCacheKey()));
			}
		}
		// Reached when no id is active or the active id is missing from the category map.
		return super.createPostRequest(page);
	}
}
