/*
 * Shows a list of posts with a category spinner as its header row, so the user can narrow the list
 * to one category. onCreate takes a fixed base category from a cache key like "deals_<id>". The
 * spinner selection changes selectedCategoryId, and getCacheKey and createPostRequest both depend
 * on that value. On the unfiltered list the choice is saved in Preferences and restored on create
 * and on bind. The spinner's adapter fills the shared categories list with a leading "all" entry
 * and then the loaded categories, and it refreshes the header row when loading ends.
 */
package de.calbezo.app.posts;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringResources;

import com.octo.android.robospice.request.SpiceRequest;

import de.calbezo.app.main.CategoryAdapter;
import de.calbezo.core.api.CategoryMapper;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.request.PostListRequest;
import de.calbezo.core.api.types.PostList;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.Preferences;

import java.util.ArrayList;
import java.util.List;

public class SpinnerCategorizedPostsList extends CategoryPosts
{
	private class CategorySpinnerAdapter extends CategoryAdapter
	{
		private CategorySpinnerAdapter()
		{
			super(SpinnerCategorizedPostsList.this.getActivity(), SpinnerCategorizedPostsList.this.categories, isPreferenceFiltered(), LayoutRes.item_spinner_category_thin, LayoutRes.item_spinner_category);
		}

		@Override
		public void onCategoriesLoaded(List<Category> categories)
		{
			// The incoming list is copied before the shared list is cleared, so its entries
			// survive even if the caller passed that same list.
			categories = new ArrayList<>(categories);
			SpinnerCategorizedPostsList.this.categories.clear();
			// Entry 0 always stands for "all" and carries baseCategoryId. Without a base category
			// its label is the string from loadSavedCategory(). Otherwise it is the all_posts text
			// filled with the base category's title.
			SpinnerCategorizedPostsList.this.categories.add(new Category(baseCategoryId, baseCategoryId == 0 ? AppInfo.getResources().getString(loadSavedCategory()) : AppInfo.getResources().getString(StringResources.all_posts, ContentDao.getCategories(isPreferenceFiltered()).get(baseCategoryId).getTitle())));
			SpinnerCategorizedPostsList.this.categories.addAll(categories);
			notifyDataSetChanged();
		}

		@Override
		public void onLoadingFinished(boolean success)
		{
			// RecyclerView does not allow change notifications while it computes layout, so the
			// header row is only redrawn outside a layout pass.
			if (getAdapter() != null && !getRecyclerView().isComputingLayout())
				getAdapter().notifyItemChanged(toAdapterPosition(0));
		}
	}

	private class CategorySpinnerHolder extends BlankViewHolder implements AdapterView.OnItemSelectedListener
	{
		private final Spinner spinner;
		private final CategoryAdapter adapter;

		private CategorySpinnerHolder(View itemView)
		{
			super(itemView);
			spinner = itemView.findViewById(ResourceIds.sSpinner);
			// The spinner can be missing from the layout. In that case the adapter stays null and
			// every method that uses the spinner does nothing.
			if (spinner != null)
			{
				adapter = new CategorySpinnerAdapter();
				spinner.setAdapter(adapter);
				spinner.setOnItemSelectedListener(this);
				// Binds once in the constructor, so the categories start loading and the saved
				// selection is applied as soon as the holder exists.
				onBind(0);
			}
			else
				adapter = null;
		}

		@Override
		public void onBind(int position)
		{
			super.onBind(position);
			if (spinner != null)
			{
				adapter.loadCategories();
				restoreSelectedCategory();
				// Selects the spinner entry whose id matches the restored category. If none
				// matches, the spinner selection is left as it is.
				for (Category c : categories)
					if (c.getId() == selectedCategoryId)
					{
						spinner.setSelection(categories.indexOf(c));
						break;
					}
			}
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// Position 0 is the "all" entry, so it maps back to baseCategoryId instead of to a
			// real category.
			Category selected = position > 0 ? categories.get(position) : null;
			long categoryId = selected != null ? selected.getId() : baseCategoryId;
			if (categoryId != selectedCategoryId)
			{
				selectedCategoryId = categoryId;
				if (updateFilters() > 0)
					Preferences.putLong(updateFilters(), categoryId);
				// The list is only refreshed once the header is laid out and no layout pass is
				// running. A selection made while the view is still being set up therefore does
				// not start a reload.
				if (!getRecyclerView().isComputingLayout() && androidx.core.view.ViewCompat.isLaidOut(itemView))
					refresh();
			}
			else if (getAdapter() != null)
			{
				if (!getRecyclerView().isComputingLayout())
					getAdapter().notifyItemChanged(toAdapterPosition(0));
			}
			if (categoryId != baseCategoryId)
				Action.CATEGORY_VIEW.track(Category.appendLabel(isPreferenceFiltered(), selected));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	}
	// category taken from the cache key ("deals_<id>"), 0 if none; selectedCategoryId is the one picked in the spinner
	private long baseCategoryId, selectedCategoryId;
	private final List<Category> categories = new ArrayList<>();

	private void restoreSelectedCategory()
	{
		// A saved value is only read when a preference key exists. If nothing is saved, the base
		// category is the default.
		if (updateFilters() > 0)
			selectedCategoryId = Preferences.getLong(updateFilters(), baseCategoryId);
	}

	@Override
	protected String isPreferenceFiltered()
	{
		// Returns the key that this list's categories are looked up under: the base cache key when
		// there is a base category, and "category" otherwise.
		return baseCategoryId > 0 ? super.getCacheKey() : "category";
	}

	@Override
	protected int updateFilters()
	{
		// Returns a preference key resource id, or 0 to mean that the selection is not saved.
		// Lists with a base category never save it.
		return baseCategoryId > 0 ? 0 : StringResources.key_deals_category;
	}

	protected int loadSavedCategory()
	{
		return StringResources.all_deals;
	}

	@Override
	public String getCacheKey()
	{
		// A selected category replaces the first "_<digits>" of the base key. For example,
		// "deals_12" with selection 34 becomes "deals_34", and "deals" with selection 7 becomes
		// "deals_7".
		return selectedCategoryId > 0 ? super.getCacheKey().replaceFirst("_[0-9]+", "") + '_' + selectedCategoryId : super.getCacheKey();
	}

	@Override
	protected SpiceRequest<PostList> createPostRequest(int page)
	{
		if (selectedCategoryId > 0)
		{
			Category selected = null;
			// The category is found in the spinner list. Before that list is loaded nothing
			// matches, and the base request is used instead.
			for (Category t : categories)
				if (t.getId() == selectedCategoryId)
				{
					selected = t;
					break;
				}
			if (selected != null)
			{
				List<String> categoryIdStrings = new ArrayList<>();
				categoryIdStrings.add(String.valueOf(selectedCategoryId));
				// The request covers the category and its direct children. For example, id 5 with
				// children 6 and 7 requests "5", "6" and "7".
				for (Category c2 : selected.getChildren())
					categoryIdStrings.add(String.valueOf(c2.getId()));
				return new PostListRequest(page, 15, false, categoryIdStrings, CategoryMapper.toPostType(getCacheKey()));
			}
		}
		return super.createPostRequest(page);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (super.getCacheKey().startsWith("deals_"))
		{
			// Removes every non-digit from the key. For example, "deals_12" gives a base category
			// of 12.
			baseCategoryId = Long.parseLong(super.getCacheKey().replaceAll("[^0-9]+", ""));
			selectedCategoryId = baseCategoryId;
		}
		// Runs after the base id is set, so a missing saved value falls back to the right
		// category.
		restoreSelectedCategory();
	}

	@Override
	protected int getLayoutId(int viewType)
	{
		switch (viewType)
		{
			// View type -3 is the spinner header row.
			case -3:
				return LayoutRes.item_action_spinner;
			default:
				return super.getLayoutId(viewType);
		}
	}

	@Override
	protected ItemViewHolder createViewHolder(View view, int viewType)
	{
		switch (viewType)
		{
			case -3:
				return new CategorySpinnerHolder(view);
			default:
				return super.createViewHolder(view, viewType);
		}
	}

	@Override
	protected int getHeaderCount()
	{
		return 1;
	}
}
