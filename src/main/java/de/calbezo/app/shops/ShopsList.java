/*
 * Lists shops, fetched as categories of type "shop", as a one-column list or a grid chosen from
 * the stored preference, and lets the user search them through a suggestion dropdown. fetchShops
 * sends each page request, and its callback merges the result into the per-cache-key category map
 * from ContentDao, which also supplies the items shown while the list is empty. Focusing the
 * search field loads further pages behind a progress dialog, one request after each success, so
 * that suggestions can be filtered over more of the list. The static pendingRefresh flag carries
 * an unfinished load over to the next instance of the fragment.
 */
package de.calbezo.app.shops;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import de.calbezo.app.R;
import de.calbezo.app.base.PaginatedListMaster;
import de.calbezo.app.base.PaginationCallback;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.Meta;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.request.CategoryListRequest;
import de.calbezo.core.api.types.CategoryList;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;
import de.calbezo.core.ui.fragment.ScreenFragment;
import de.calbezo.core.ui.util.DialogHelper;
import de.calbezo.core.ui.view.ArrayAdapterSearchView;
import de.calbezo.core.ui.view.SuggestionsAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShopsList extends PaginatedListMaster<Category> implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, View.OnFocusChangeListener {

	/**
	 * REFRESH clears the cached shops before storing the result, NEXT_PAGE adds one page, and ALL
	 * keeps requesting pages one after another while the progress dialog is open.
	 */
	private enum DownloadMode {
		REFRESH,
		NEXT_PAGE,
		ALL
	}
	
	/**
	 * Static so it outlives the fragment: it mirrors the last setLoading value, so a load still
	 * running when the fragment went away is redone in onCreate of the next instance, and
	 * isInitialLoadDeferred reports it meanwhile.
	 */
	private static boolean pendingRefresh;
	
	private boolean gridMode;
	private ArrayAdapterSearchView searchView;
	private ArrayAdapter<Category> suggestionsAdapter;
	/**
	 * Set when the view is destroyed or the progress dialog is cancelled; checked before each
	 * chained ALL request and in the posted runnable so the chain stops.
	 */
	private boolean cancelled;

	private class ShopViewHolder extends RecyclerScreenFragment<Category>.ItemViewHolder {
		private final TextView nameView;
		private final ImageView imageView;
		private final View progressView;

		private ShopViewHolder(View itemView) {
			super(itemView);
			nameView = itemView.findViewById(R.id.tvShop);
			imageView = itemView.findViewById(R.id.ivImage);
			progressView = itemView.findViewById(R.id.progress);
		}

		@Override
		public void bindItem(int position, Category item) {
			nameView.setText(item.getTitle());
			// The progress view passed alongside the image view is handed to the loader together
			// with the recycler view.
			ImageLoader.loadImage(item.getLogo(), imageView, progressView, 0, getRecyclerView());
		}
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.fragment_shops_list;
	}
	
	@Override
	protected boolean isGridMode() {
		return gridMode;
	}
	
	@Override
	protected boolean isInitialLoadDeferred() {
		return pendingRefresh;
	}
	
	@Override
	protected void requestData() {
		// Cleared here, so the flag stays set only from a setLoading(true) until the next data
		// request.
		pendingRefresh = false;
		searchView.clearFocus();
		super.requestData();
	}

	@Override
	protected int getLayoutId(int viewType) {
		return isGridMode() ? R.layout.item_shop_grid : R.layout.item_shop;
	}

	@Override
	public Screen getDetailScreen() {
		return Screen.SHOP_DETAILS;
	}

	@Override
	public Screen getScreen() {
		return Screen.PAGE_SHOPS;
	}
	
	@Override
	public void setLoading(boolean loading) {
		super.setLoading(loading);
		// Keeps the static flag in step with the loading state, which is how a later instance
		// detects a load that did not finish.
		pendingRefresh = loading;
	}
	
	@Override
	public boolean isHighlightEnabled() {
		return true;
	}

	@Override
	protected final void onCacheKeyChanged(String cacheKey) {
		// Records now as the moment this category key was refreshed; getCacheDuration reads the
		// same map back.
		ContentDao.getStore().lastCategoryUpdates.put(cacheKey, System.currentTimeMillis());
	}

	@Override
	protected final long getCacheDuration(String cacheKey) {
		// Returns the stored refresh timestamp in milliseconds rather than a duration, or 0 for a
		// key never refreshed, so isCacheExpired treats any positive modification time as newer.
		Long lastUpdate = ContentDao.getStore().lastCategoryUpdates.get(cacheKey);
		return lastUpdate != null ? lastUpdate : 0;
	}

	@Override
	protected boolean isCacheExpired(String cacheKey) {
		// Expired when the base rule says so or when the metadata reports a change after the last
		// refresh; for example, refreshed at 1000 and modified at 1500 gives 1000 < 1500, so the
		// cache counts as expired.
		return super.isCacheExpired(cacheKey) || getCacheDuration(cacheKey) < Meta.getMetaData().getCategoryModifiedAt(cacheKey);
	}

	@Override
	protected RecyclerScreenFragment<Category>.ItemViewHolder createViewHolder(View itemView, int viewType) {
		return new ShopViewHolder(itemView);
	}

	@Override
	protected int getSpanCount() {
		// A grid gets three columns on tablets and two otherwise; list mode always uses one
		// column.
		return isGridMode() ? (isTablet() ? 3 : 2) : 1;
	}

	@Override
	protected int getItemSpacing() {
		return AppInfo.getResources().getDimensionPixelSize(R.dimen.top_no_section_offset);
	}

	@Override
	public List<Category> getEmptyItems() {
		// Wraps the cached shops for the current key in a new list, so changes to the returned
		// list do not touch the cache map.
		return new ArrayList<>(ContentDao.getCategories(getCacheKey()).values());
	}
	
	@Override
	protected void requestPage(boolean refresh) {
		showRefresh();
		// A refresh maps to REFRESH, which empties the cache on success; otherwise NEXT_PAGE
		// merges the new page in.
		fetchShops(refresh ? DownloadMode.REFRESH : DownloadMode.NEXT_PAGE, null);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Suggestion positions index the filtered adapter, not the main list, so the shop is
		// matched by id and its main-list position is converted with toDataPosition; every item
		// with that id is opened, and an unmatched suggestion opens nothing.
		final Category category = suggestionsAdapter.getItem(position);
		if (category != null) {
			for (final Category item : getItems()) {
				if (item.getId() == category.getId()) {
					searchView.clearFocus();
					onItemClick(null, toDataPosition(getItems().indexOf(item)));
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The grid preference is read once per creation, so a change applies to fragments created
		// afterwards.
		gridMode = Preferences.isGridEnabled();
		if (pendingRefresh) {
			refreshList();
		}
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);

		searchView = view.findViewById(R.id.searchView);
		searchView.setIconifiedByDefault(false);
		searchView.setQueryHint(AppInfo.getResources().getString(R.string.search_shops));
		searchView.setOnQueryTextListener(this);
		searchView.setOnItemClickListener(this);
		searchView.setOnQueryTextFocusChangeListener(this);
		// Starts with an empty-query adapter so suggestionsAdapter is set before any query is
		// submitted.
		setSuggestions(new SuggestionsAdapter(getActivity()));
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Blank queries do nothing; otherwise the current filtered suggestions decide between the
		// no-shops message and opening the first entry.
		if (!query.trim().isEmpty()) {
			if (suggestionsAdapter.isEmpty()) {
				showMessageRes(R.string.no_shops);
			} else {
				// Select the first suggestion
				onItemClick(null, null, 0, 0);
			}
		}
		return true;
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		// Ignored while the screen is not active, so the previous suggestions stay in place.
		if (isActive()) {
			if (newText.trim().isEmpty()) {
				setSuggestions(new SuggestionsAdapter(getActivity()));
			} else {
				// Filters only the shops already in getItems, which is why focusing the field
				// first downloads more pages.
				final List<Category> categories = new ArrayList<>();
				for (final Category category : getItems()) {
					if (SuggestionsAdapter.matchesQuery(category.getTitle(), newText)) {
						categories.add(category);
					}
				}

				setSuggestions(new SuggestionsAdapter(getActivity(), newText, categories));
			}
		}
		return true;
	}

	private void setSuggestions(ArrayAdapter<Category> suggestionsAdapter) {
		// Field and search view share one adapter instance, since onItemClick reads positions from
		// the field.
		this.suggestionsAdapter = suggestionsAdapter;
		searchView.setAdapter(suggestionsAdapter);
	}
	
	@Override
	public void onDestroyView() {
		// Lets a pending callback or posted runnable stop instead of chaining more requests after
		// the view is gone.
		cancelled = true;
		super.onDestroyView();
	}
	
	@Override
	public void onFocusChange(final View v, final boolean hasFocus) {
		// Load all shops before searching, so the suggestions cover the whole list
		if (hasFocus && (!isLoading() || usesToolbar())) {
			cancelled = false;
			// The dialog message shows how many shops are loaded so far.
			final ProgressDialog progressDialog = DialogHelper.showProgressDialog(getActivity(), AppInfo.getResources().getString(R.string.loading_shops, getItems().size()), true);
			if (progressDialog != null) {
				// Cancelling stops the chain and clears focus and query; the empty text makes
				// onQueryTextChange reset the suggestions.
				progressDialog.setOnCancelListener(dialog -> {
					cancelled = true;
					searchView.clearFocus();
					searchView.setText("");
				});
				ScreenFragment.createMainHandler().post(new Runnable() {
					@Override
					public void run() {
						// A running load or a cancel closes the dialog; otherwise the check
						// repeats every 100 ms until usesToolbar() is true and the ALL download
						// starts.
						if (isLoading() || cancelled) {
							DialogHelper.dismissDialog(progressDialog);
							return;
						}
						if (usesToolbar()) {
							fetchShops(DownloadMode.ALL, progressDialog);
						} else {
							ScreenFragment.createMainHandler().postDelayed(this, 100);
						}
					}
				});
			}
		}
	}

	private void fetchShops(final DownloadMode mode, final ProgressDialog progressDialog) {
		// The page count is derived from the number of shops already loaded, with the refresh flag
		// passed along.
		final CategoryListRequest request = new CategoryListRequest("shop", ContentDao.postPageCount(getItems().size(), mode == DownloadMode.REFRESH));
		final PaginationCallback<Category, CategoryList> callback = new PaginationCallback<Category, CategoryList>(this, mode == DownloadMode.REFRESH, R.string.app_error_shops) {
			@Override
			protected void handleResult(CategoryList result) {
				// REFRESH empties the shared map for this key so shops missing from the new result
				// disappear; other modes merge by id, a duplicate id replacing the stored shop.
				final Map<Long, Category> cachedShops = ContentDao.getCategories(ShopsList.this.getCacheKey());
				if (mode == DownloadMode.REFRESH) {
					cachedShops.clear();
				}
				for (final Category shop : result) {
					cachedShops.put(shop.getId(), shop);
				}
			}
	
			@Override
			public void onSuccess(CategoryList content) {
				super.onSuccess(content);
				if (progressDialog != null) {
					// The dialog closes once loading is reported, the user cancelled, or the mode
					// is not ALL; otherwise its count is updated and the next page is requested
					// with the same dialog, so one chained request is in flight at a time.
					if (ShopsList.this.isLoading() || cancelled || mode != DownloadMode.ALL) {
						DialogHelper.dismissDialog(progressDialog);
					} else {
						progressDialog.setMessage(AppInfo.getResources().getString(R.string.loading_shops, ShopsList.this.getItems().size()));
						fetchShops(mode, progressDialog);
					}
				}
			}
		};
		Api.execute(request, callback);
	}
}
