/*
 * Shows one post's details on a web-based screen. initViews resolves the post from the local store
 * using the text and item-id arguments, binds it through the subclass hooks and renders its HTML;
 * if the post has no content yet, it marks a reload for later. onResume then runs refreshPost,
 * which fetches the details, merges them into the stored post and renders again, falling back to
 * an error post when the fetch fails. The loading and reloadPending flags carry an interrupted
 * fetch across a destroyed view so it restarts on the next resume. In one app flavor, showPost
 * also builds keyword chips whose taps toggle that keyword in the device filter through openLink.
 */
package de.calbezo.app.details;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.octo.android.robospice.persistence.exception.SpiceException;

import app.resources.ColorRes;
import app.main.res.DrawableRes;
import app.main.res.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.web.screens.BaseWebScreen;

import de.calbezo.app.base.PostHelper;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.CategoryMapper;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.dao.FilterManager;
import de.calbezo.core.api.feedutil.CategoryCountFormatter;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.model.Keyword;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.base.AppEvent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Iterator;

/**
 * Base page for one post's details. Subclasses supply initPageViews, bindPost, renderContent and
 * optionally getContentHtml. The post comes from the local store, and its full details are fetched
 * on demand.
 */
public abstract class PostDetailPage extends BaseWebScreen {

	/**
	 * Root content container. It is null after onDestroyView, and the fetch callbacks check it so
	 * they never render into a dead view.
	 */
	private ViewGroup contentView;
	private ChipGroup keywordGroup;
	/**
	 * Lets only one device update from openLink run at a time; it is cleared in both FilterManager
	 * callbacks.
	 */
	private boolean keywordUpdating;
	/**
	 * Set when the post has no content or when a fetch was cut off by view destruction; onResume
	 * consumes it once.
	 */
	private boolean reloadPending;
	/**
	 * Selects the text the flag view shows: false shows the discount percent, true shows the
	 * savings amount.
	 */
	private boolean showAlternateText;
	/**
	 * True while the fetch started by refreshPost is in flight.
	 */
	private boolean loading;
	private Post post;

    @Override
    protected String getInitialUrl() {
        // No URL is loaded at start; showPost loads the post as local HTML instead.
        return null;
    }

    @Override
		protected int getCacheMode() {
			return App.is(App.HOLIDAY_GURU) ? AppInfo.getColor(ColorRes.slight_gray) : Color.WHITE ;
		}

		/**
		 * If a fetch is still running when the view goes away, the post's cache entry is removed
		 * and reloadPending is set. onResume then fetches again instead of relying on a callback
		 * that will find contentView null.
		 */
		@Override public void onDestroyView() {
			super.onDestroyView();
			contentView = null;
			if (loading) {
				Api.removeCache(Post.class, ContentDao.cacheKey(post));
				loading = false;
				reloadPending = true;
			}
		}

		/**
		 * A login or logout refetches the post. CONTENT_REFRESHED rebinds only when the broadcast
		 * item id matches this page's post, so other pages ignore it; an intent without the extra
		 * yields id 0.
		 */
		@Override protected synchronized void handleEvent(AppEvent event, Intent arguments) {
			switch (event) {
				case LOGIN:
				case LOGOUT:
					refreshPost();
					break;
				case CONTENT_REFRESHED:
					long id = arguments.getLongExtra("item", 0);
					if (post != null && post.getId() == id) bindPost(post);
					break;
				default: super.handleEvent(event, arguments);
			}
		}

		@Override public void onResume() {
			super.onResume();

			if (reloadPending) {
				// The flag is cleared before the fetch, so a later resume refetches only if
				// something sets it again.
				reloadPending = false;
				refreshPost();
			}
		}

		/**
		 * Does nothing without a post or a live view. On success, the fetched details are merged
		 * into the stored post, and the fetched instance is then bound and shown. A failure or a
		 * result without content binds the stored post and shows an error post built from the API
		 * error text.
		 */
		private void refreshPost() {
			if (post == null || contentView == null) return;
			loading = true;

			post.fetchDetails(new Callback<Post>(getContext(), StringResources.app_error_post_unable_to_load) {
				@Override protected void beforeFailure(SpiceException error) {
					loading = false;
					showError();
				}
				@Override public void onSuccess(Post post) {
					loading = false;
					if (post.getContent() != null) {
						ContentDao.mergePost(PostDetailPage.this.post, post);
						// The view may have been destroyed while the request ran. The merge above
						// still happens, so the stored post keeps the new data even when nothing
						// is drawn.
						if (contentView == null) return;
						bindPost(post);
						showPost(post);
					} else showError();
				}
				private void showError() {
					if (contentView == null) return;
					bindPost(PostDetailPage.this.post);
					showPost(new Post(AppInfo.getResources().getString(StringResources.app_error_api)));
				}
			});
		}

		protected final Post getPost() {
			return post;
		}

		protected abstract void bindPost(Post post);

		/**
		 * Links to the app's own page base or goto URL are resolved to a post by the repository on
		 * an IO thread and opened in a new PostDetailActivity. If that lookup fails, or the link
		 * points elsewhere, the URL goes to PostHelper.loadPostByUrl.
		 */
		@Override protected void openInBrowser(String url) {
			String base = getString(StringResources.app_page_base_url), gotoUrl = getString(StringResources.app_goto_url);

			if (url.contains(base) || url.contains(gotoUrl)) {
				Repository repository = Repository.getInstance(getActivity().getApplicationContext());
				CompositeDisposable disposables = getDisposables();
				io.reactivex.Single<Post> request = repository.fetchPost(url).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
				io.reactivex.observers.DisposableSingleObserver<Post> observer = new io.reactivex.observers.DisposableSingleObserver<Post>() {
					@Override
					public void onSuccess(Post post) {
						// Tracks the target's display type, the current post id and the target
						// post id, for example "type - 12 - 34".
						Action.DEAL_NAVIGATE_TO_OTHER_DEAL.track(
								post.getDisplayType() + " - " + PostDetailPage.this.post.getId() + " - " + post.getId());
						getToolbarActivity().startActivity(getToolbarActivity().createIntent(PostDetailActivity.class)
								.putExtra("item", post.getId())
								.putExtra("text", CategoryMapper.toCategory(PostDetailPage.this.post.getType())));
					}
					@Override
					public void onError(Throwable error) {
						Action.URL_GO.track(PostDetailPage.this.post.getDisplayType() + " - " + PostDetailPage.this.post.getId() + " - " + url);
						PostHelper.loadPostByUrl(url, getToolbarActivity());
					}
				};
				request.subscribe(observer);
				// The observer is added to the screen's CompositeDisposable, so disposing that
				// composite also cancels the pending lookup.
				disposables.add((Disposable) observer);
			} else {
				Action.URL_GO.track(post.getDisplayType() + " - " + post.getId() + " - " + url);
				PostHelper.loadPostByUrl(url, getToolbarActivity());
			}
		}

		@Override protected int getMenuRes() {
			return 0;
		}

		@Override public String getTrackingName() {
			return null;
		}

		@Override public boolean isTrackable() {
			return false;
		}

		@Override protected void initViews(View view) {
			// Without an item id, nothing is set up, not even super.initViews.
			if (getItemIdArg() == 0) return;
			super.initViews(view);

			String text = getTextArg();

			// The post is looked up first in the list named by the text argument, then by id
			// alone.
			if (text != null) post = ContentDao.findPost(text, getItemIdArg());
			if (post == null) post = ContentDao.getPost(getItemIdArg());

			initPageViews(view);
			contentView = view.findViewById(ResourceIds.llContent);

			keywordGroup = contentView.findViewById(ResourceIds.cgKeywords);

			if (post != null) {
				bindPost(post);

				if (post.getContent() != null) {
					showPost(post);
				} else reloadPending = true;

				// In one flavor, non-bonus posts get a tappable flag that toggles between the
				// discount percent and the savings amount. A tap does nothing when no discount
				// percent is set.
				if (App.is(App.MY_TOP_DEALS) && !post.isBonus()) {
					TextView flagView = view.findViewById(ResourceIds.tvFlagType);
					if (flagView != null) {
						showAlternateText = false;
						PostHelper.bindDiscountText(post, flagView);
						flagView.setOnClickListener(v -> {
							if (post == null || post.getDiscountPercent() == null) return;
							showAlternateText = !showAlternateText;
							flagView.setText(showAlternateText ? post.getSavingsAmount() : post.getDiscountPercent());
						});

						// isBonus was just checked as false in this branch, so this line makes the
						// flag visible.
						flagView.setVisibility(post.isBonus() ? View.GONE : View.VISIBLE);
					}
				}

			} else {
				// When no stored post exists, an error post built from the API error text is bound
				// and shown instead.
				Post post = new Post(AppInfo.getResources().getString(StringResources.app_error_api));
				bindPost(post);
				showPost(post);
			}
		}

	/**
	 * Ignores posts without content. For posts with an id above 0 it broadcasts CONTENT_LOADED to
	 * active activities. It then renders through the subclass's getContentHtml and renderContent,
	 * loads the combined HTML with links converted to https, and scrolls back to the top.
	 */
	protected void showPost(Post post) {

			if (post.getContent() == null) return;
			if (post.getId() > 0) AppEvent.CONTENT_LOADED.postToActiveActivities(getToolbarActivity(),
					new Intent().putExtra("item", post.getId()));


			// Child views may take focus only when the content contains one particular script
			// path; otherwise focus is blocked on all descendants.
			contentView.setDescendantFocusability(post.getContent() != null && post.getContent().contains("tmx-advent-calendar/tac-ajax.php")
					? ViewGroup.FOCUS_AFTER_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			String contentHtml = getContentHtml(post);
			renderContent(post, contentHtml);
			loadLocalHtml(PostHelper.toHttps(PostHelper.getPostHtml(post, contentHtml)));

			if(getScrollView() != null) {
				getScrollView().scrollTo(0, 0);
			}

			// dealdoctor start

			if (App.is(App.DEAL_DOCTOR)) {
				if (getContext() == null) {
					return;
				}

			Device device = FilterManager.getDevice();
			// Keyword chips need both tags and a device from FilterManager; if either is missing,
			// the keyword section is left untouched.
			if (post.getTags().isEmpty() || device == null) return;

			TextView headingView = contentView.findViewById(ResourceIds.tvKeywordsLabel);
			LinearLayout layoutLayout = contentView.findViewById(ResourceIds.llKeywords);


			headingView.setText(AppUtils.htmlToSpanned(getString(StringResources.post_detail_keywords_heading)));

				// Chips are rebuilt from scratch on each call. Keywords the device already has get
				// the active color and a check icon, while the others keep the layout's look. Both
				// a tap and a close-icon tap toggle the keyword through openLink.
				keywordGroup.removeAllViews();
				for (String keyword : post.getTags()) {
					Chip chipView = (Chip) getLayoutInflater().inflate(LayoutRes.item_keyword_detail, keywordGroup, false);
					chipView.setText(keyword);
					if (device.hasKeywordIgnoreCase(keyword)) {
						chipView.setChipBackgroundColorResource(ColorRes.myfeed_keyword_active);
						chipView.setCloseIcon(getResources().getDrawable(DrawableRes.ic_check_24dp));
					}
					keywordGroup.addView(chipView);
					chipView.setOnClickListener(v -> openLink(keyword));
					chipView.setOnCloseIconClickListener(v -> openLink(keyword));
				}
				layoutLayout.setVisibility(View.VISIBLE);
				// Fades the section in over 300 ms after a 500 ms delay.
				layoutLayout.animate().alpha(1).setStartDelay(500).setDuration(300).start();
			}

			//dealdoctor end
		}

		/**
		 * Recolors the existing chips by matching their text against the device keywords, ignoring
		 * case. Unlike showPost, it also sets the inactive color and the add icon on chips that do
		 * not match.
		 */
		private void updateChipStates(Device device) {
			for (int i = 0; i < keywordGroup.getChildCount(); i++) {
				Chip chipView = (Chip) keywordGroup.getChildAt(i);
				if (device.hasKeywordIgnoreCase(chipView.getText().toString())) {
				chipView.setChipBackgroundColorResource(ColorRes.myfeed_keyword_active);
				chipView.setCloseIcon(getResources().getDrawable(DrawableRes.ic_check_24dp));
			} else {
				chipView.setChipBackgroundColorResource(ColorRes.myfeed_keyword_inactive);
				chipView.setCloseIcon(getResources().getDrawable(DrawableRes.ic_add_24dp));
			}
		}
	}

		/**
		 * The default returns no extra HTML. Subclasses override it to supply HTML that is passed
		 * to both renderContent and PostHelper.getPostHtml.
		 */
		protected String getContentHtml(Post post) {
			return null;
		}
		protected abstract void renderContent(Post post, String html);
		protected abstract void initPageViews(View view);

		/**
		 * Toggles a keyword on the device by removing every case-insensitive match or, if none
		 * exists, adding the keyword. It then adjusts the keyword-filter preference: off when the
		 * last keyword goes, on when the first one is added while the filter is off. Example:
		 * filter off and 0 keywords, add one, count becomes 1, so the filter turns true; with push
		 * enabled, the device setting changes too. The device is then sent through FilterManager.
		 */
		private void openLink(String keyword) {
			if (keywordUpdating) return;
			keywordUpdating = true;
			boolean filterEnabled = Preferences.getBoolean(StringResources.key_feed_keywords_enabled, false);
			Device device = FilterManager.getDevice();
			// A null keyword list counts as zero keywords.
			int previousKeywordCount = device.getKeywords() == null ? 0 : device.getKeywords().size();

			if (device.hasKeywordIgnoreCase(keyword)) {
				boolean removed = false;
				for (Iterator<Keyword> iterator = device.getKeywords().iterator(); iterator.hasNext(); ) {
					if (iterator.next().getKeyword().equalsIgnoreCase(keyword)) {
						iterator.remove();
						removed = true;
					}
				}
				if (!removed) return;
				Action.DETAIL_KEYWORD_REMOVED.track();

			} else {
				device.addKeyword(keyword);
				Action.DETAIL_KEYWORD_ADDED.track();
			}

			int currentKeywordCount = device.getKeywords().size();
			boolean keywordFilterEnabled = filterEnabled;

			if (filterEnabled && currentKeywordCount == 0) {
				keywordFilterEnabled = false;

			} else if (!filterEnabled && previousKeywordCount == 0 && currentKeywordCount > 0) {
				keywordFilterEnabled = true;
			}

			if (keywordFilterEnabled != filterEnabled) {
				Preferences.putBoolean(StringResources.key_feed_keywords_enabled, keywordFilterEnabled);
				if (device.isPushEnabled()) device.setSetting("keyword_filter_enabled", keywordFilterEnabled);
			}

			FilterManager.updateDevice(getContext(), device, new FilterManager.DeviceCallback() {
				@Override public void onSuccess(Device device, boolean pushEnabled) {
					updateChipStates(device);
					CategoryCountFormatter.updateUserProperties(device);
					// The guard is cleared only after the server answers, so taps made in between
					// are ignored.
					keywordUpdating = false;
				}
				@Override public void onError(SpiceException error) {
					showMessageRes(StringResources.app_error_default);
					// On error, the chips are redrawn from FilterManager's current device.
					updateChipStates(FilterManager.getDevice());
					keywordUpdating = false;
				}
			});
		}

}
