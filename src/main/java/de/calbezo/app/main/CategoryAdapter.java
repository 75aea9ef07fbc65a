/*
 * Loads the categories for one key into an ArrayAdapter and reports the result through
 * onCategoriesLoaded and onLoadingFinished. loadCategories picks one source: the children of a
 * parent category for "deals_" keys, the server when ContentDao says an update is due, or the
 * local store when the adapter list is empty. The loading flag keeps a second call from starting
 * while a server request is pending. onLoadingFinished receives true after the deals path or a
 * server attempt, and false after a local-only load.
 */
package de.calbezo.app.main;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.octo.android.robospice.persistence.exception.SpiceException;

import app.resources.LayoutRes;
import app.resources.StringResources;

import de.calbezo.core.api.Api;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.request.CategoryListRequest;
import de.calbezo.core.api.types.CategoryList;

import java.util.List;
import java.util.Map;

public abstract class CategoryAdapter extends ArrayAdapter<Category> {

	private final List<Category> categories;
	private final String categoryKey;
	private boolean loading;

	public CategoryAdapter(Context context, List<Category> categories, final String categoryKey) {
		// Both layouts default to item_simple.
		this(context, categories, categoryKey, LayoutRes.item_simple, LayoutRes.item_simple);
	}

	public CategoryAdapter(Context context, List<Category> categories, final String categoryKey, int layout, int dropDownLayout) {
		super(context, layout, categories);
		setDropDownViewResource(dropDownLayout);
		this.categories = categories;
		this.categoryKey = categoryKey;

		// Loading starts from the constructor, so onCategoriesLoaded can be called before the
		// constructor returns.
		loadCategories();
	}

	protected abstract void onCategoriesLoaded(List<Category> categories);

	protected void onLoadingFinished(boolean started) {
	}

	private void fetchRemoteCategories() {
		// Taken before the request, so the stored update time marks when fetching began.
		final long updateTime = System.currentTimeMillis();
		Api.execute(new CategoryListRequest(categoryKey), new Callback<CategoryList>(getContext(), StringResources.app_error_categories) {

			@Override
			protected void beforeFailure(SpiceException e) {
				// If the adapter is empty, the locally stored list is shown when the server
				// request fails.
				if (categories.isEmpty()) {
					List<Category> items = ContentDao.getCategoryList(categoryKey);
					categories.addAll(items);
					ContentDao.sortCategories(categories);
					onCategoriesLoaded(categories);
				}
				onLoadingFinished(true);
				// The flag is cleared here, once the request has failed.
				loading = false;
			}

			@Override
			public void onSuccess(CategoryList categories) {
				// prepare map
				Map<Long, Category> categoryMap = ContentDao.getCategories(categoryKey);
				// The map is cleared and rebuilt, so categories missing from the response are
				// dropped. A second pass links children to parents once all ids are present; an
				// item whose parent id is not in the map is left without a parent.
				categoryMap.clear();
				for (Category item : categories) {
					categoryMap.put(item.getId(), item);
				}

				// set parent and child
				for (Category item : categories) {
					Long parentId = item.getParentId();
					if (categoryMap.containsKey(parentId)) {
						Category parent = categoryMap.get(parentId);
						parent.addChild(item);
						item.setParent(parent);
					}
				}

				// show results
				ContentDao.setCategoryUpdateTime(categoryKey, updateTime);
				List<Category> items = ContentDao.getCategoryList(categoryKey);
				ContentDao.sortCategories(items);
				onCategoriesLoaded(items);
				onLoadingFinished(true);
				loading = false;
			}
		});
	}

	public void loadCategories() {
		// if a request is already running don't start another one
		if (loading) {
			return;
		}
		loading = true;

		// load deals sub categories
		if (categoryKey.startsWith("deals_")) {
			// All runs of non-digits are removed and the rest is parsed as the parent id, so
			// "deals_12" gives 12. A key with no digits makes parseLong throw.
			long dealsId = Long.parseLong(categoryKey.replaceAll("[^0-9]+", ""));
			Category deals = ContentDao.getCategories(categoryKey).get(dealsId);
			if (deals != null) {
				List<Category> subCategories = deals.getChildren();
				if (subCategories != null) {
					// Children are sorted in place on the stored parent. onCategoriesLoaded is
					// skipped when the parent or its children are missing, but loading still
					// finishes.
					ContentDao.sortCategories(subCategories);
					onCategoriesLoaded(subCategories);
				}
			}
			onLoadingFinished(true);
			loading = false;
			return;
		}

		// load from server
		if (ContentDao.needsCategoryUpdate(categoryKey)) {
			fetchRemoteCategories();
		}

		// load from local database
		else if (categories.isEmpty()) {
			List<Category> items = ContentDao.getCategoryList(categoryKey);
			categories.addAll(items);
			ContentDao.sortCategories(categories);
			onCategoriesLoaded(categories);

			onLoadingFinished(false);
			loading = false;
		}

		// no update
		else {
			onLoadingFinished(false);
			loading = false;
		}
	}
}
