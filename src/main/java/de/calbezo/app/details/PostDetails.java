/*
 * Pages through posts in a detail pager, keeping the selected post, its source list (the selected
 * text) and the options menu in step. selectItemId looks the post up locally, first by list and
 * then by id, and otherwise fetches it by id through a cached request. Either way, a post missing
 * from the pager is stored under the selected list, the items are rebuilt through prepareContent,
 * and its index is selected. Each page is a fragment chosen by the kind of post. Menu actions
 * toggle favorites, open comments, share or open the browser, and REFRESH_FAVORITES keeps the star
 * icon in sync.
 */
package de.calbezo.app.details;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.octo.android.robospice.persistence.exception.SpiceException;

import app.resources.ColorRes;
import app.main.res.DimenRes;
import app.main.res.DrawableRes;
import app.resources.IdRes;
import app.resources.ResourceIds;
import app.resources.StringResources;

import de.calbezo.app.base.PostHelper;
import de.calbezo.app.base.Screen;
import de.calbezo.app.community.PostCommentsActivity;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.request.PostByIdRequest;
import de.calbezo.core.api.types.PostList;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.ScreenNavigator;
import de.calbezo.core.ui.fragment.DetailPager;
import de.calbezo.core.ui.util.MenuIconTinter;

import java.util.List;
import java.util.ListIterator;

public class PostDetails extends DetailPager<Post> {

	/**
	 * Both items stay null until the post menu is inflated in onCreateOptionsMenu.
	 */
	private MenuItem openInBrowserMenuItem, favoriteMenuItem;

	@Override protected synchronized void handleEvent(AppEvent event, Intent arguments) {
		switch (event) {
			case REFRESH_FAVORITES:
				// If there are no arguments, the id is 0.
				long id = arguments != null ? arguments.getLongExtra("item", 0) : 0;
				if (getSelectedItem() != null && getItemId() == id) updateFavoriteIcon(ContentDao.isFavorite(getItemId(), getSelectedText()));
				break;

			default: super.handleEvent(event, arguments);
		}
	}

	@Override public Screen getScreen() {
		return Screen.POST_DETAILS;
	}

	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The post menu appears only in landscape or inside the detail activity. The comments
		// action is hidden in every flavor but one.
		if (isLandscape() || isInDetailActivity()) {
			inflater.inflate(IdRes.post, menu);
			favoriteMenuItem = menu.findItem(ResourceIds.action_favorite);
			openInBrowserMenuItem = menu.findItem(ResourceIds.action_open_in_browser);

			if (App.isNot(App.HOLIDAY_GURU)) {
				MenuItem item = menu.findItem(ResourceIds.action_comments);
				item.setEnabled(false);
				item.setVisible(false);
			}

			if (getSelectedItem() != null) updateFavoriteIcon(ContentDao.isFavorite(getItemId(), getSelectedText()));
		}
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		if (getSelectedItem() != null) {
			if (item.getItemId() == ResourceIds.action_favorite) {
					// Disabled while the toggle runs; updateFavoriteIcon enables it again when
					// REFRESH_FAVORITES arrives for this id or when the item changes.
					favoriteMenuItem.setEnabled(false);
					boolean add = !ContentDao.isFavorite(getItemId(), getSelectedText());

					Post post = getSelectedItem();
					String text =  getSelectedText();

					// The direction of the toggle comes from the current favorite state. The
					// message and the broadcast follow only when the store reports a change.
					if ((add ? ContentDao.addFavorite(post, text) : ContentDao.removeFavorite(post, text))) {
						String postType = getString(PostHelper.getTypeNameRes(getSelectedItem()));

						showMessage(getString((add ? StringResources.favorites_added_var : StringResources.favorites_removed_var),
								postType));

						dispatchEvent(AppEvent.REFRESH_FAVORITES, new Intent().putExtra("item", getItemId()));
					}

					return true;


			} else if (item.getItemId() == ResourceIds.action_comments) {
				// Skipped while a screen transition is in progress; otherwise a transition is
				// marked before the comments activity starts.
				if (getSelectedItem() != null && !ScreenNavigator.isTransitioning()) {
					ScreenNavigator.pulseTransition();
					startActivity(createIntent(PostCommentsActivity.class)
							.putExtra("text", getSelectedText())
							.putExtra("item", getItemId()));
				}
				return true;

			} else if (item.getItemId() == ResourceIds.action_share) {
				PostHelper.shareWithLoginCheck(getSelectedItem(), getToolbarActivity());
				return true;

			} else if (item.getItemId() == ResourceIds.action_open_in_browser) {
				PostHelper.openPost(getSelectedItem(), getToolbarActivity());				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if (openInBrowserMenuItem != null) {
			// Hidden when nothing is selected, when the post is not clickable, or when its id
			// equals the default category id.
			openInBrowserMenuItem.setVisible(getSelectedItem() != null && getSelectedItem().isClickable() && getSelectedItem().getId() != ContentDao.getDefaultCategoryId());
		}

		if (App.is(App.HOLIDAY_GURU) && isInDetailActivity()) MenuIconTinter.tintMenuIconsWhite(menu);
	}

	@Override public void updateText(String text) {
		// A null text or "comments" falls back to "global_posts", so the comments list is never
		// used as the pager's source.
		super.updateText(text == null || text.equals("comments") ? "global_posts" : text);
	}

	@Override public void selectItemId(long id) {

		// When no post is found locally and the id is 0 or below, the selection stays null and
		// nothing is loaded.
		setSelectedItem(ContentDao.findPost(getSelectedText(), id));


		if (getSelectedItem() == null) {
			setSelectedItem(ContentDao.getPost(id));
		}

		if (getSelectedItem() != null) {
			addPostToPagerFromContent(getSelectedItem());
		} else if (id > 0) {
			loadPostById(id);
		}
	}

	@Override protected boolean isOffsetSyncEnabled() {
		return App.isNot(App.HOLIDAY_GURU);
	}

	@Override protected void onSelectionChanged() {
		PostHelper.trackView(getSelectedItem());
		PostHelper.preloadDealUrl(getSelectedItem(), getContext());
	}

	protected final void loadPostById(long id) {
		// The items are cleared first, and only an active adapter is notified, so stale posts do
		// not show while the fetch runs. The second request argument is true only for bonus
		// content while logged in.
		getItems().clear();
		if (getPagerAdapter() != null && isActive()) getPagerAdapter().notifyDataSetChanged();

		fetchPost(id, new PostByIdRequest(id, isPagerVisible() && AccountManager.isLoggedIn()));
	}

	private void fetchPost(long id, final PostByIdRequest request) {

		// The list is forced to "global_posts" before the cache key is built, so the fetched post
		// is cached and stored under that list. 60000L is the cache expiry passed to
		// Api.executeCached.
		setSelectedText("global_posts");
		Api.executeCached(request, ContentDao.postCacheKey(getSelectedText(), id), 60000L,
				new Callback<Post>(getContext(), StringResources.app_error_post_unable_to_load) {
			@Override protected void beforeFailure(SpiceException error) {
				if (isInDetailActivity()) showLoadError();
			}
			@Override public void onSuccess(Post post) {
				setSelectedItem(post);
				// Also caches the post under its own key, the same key PostDetailPage removes when
				// a fetch is cut off.
				Api.putCache(post, ContentDao.cacheKey(post));
				addPostToPagerFromContent(post);
			}
		});
	}

	/**
	 * Stores the post in the selected list only when the pager lacks it, then reloads the items
	 * from the store and broadcasts the selection. In every case it selects the post's index,
	 * which is -1 if the post is not among the reloaded items.
	 */
	private void addPostToPagerFromContent(Post post) {
		setSelectedItem(post);
		if (!getItems().contains(post)) {
			ContentDao.storePosts(getSelectedText(), new PostList(post));
			prepareContent();
			sendSelectionBroadcast();
		}
		selectIndex(findSelectedIndex());
	}

	/** Inside the detail activity nothing else shows the failed load, so a message does. */
	private void showLoadError() {
		showMessageRes(StringResources.app_error_default);
	}

	@Override protected final void prepareContent() {

		List<Post> posts = ContentDao.getPosts(getSelectedText());
		// For the favorites list in three flavors, the top-deals posts are appended after the
		// favorites.
		if(App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MONSTER_DEALZ) && getSelectedText().equals("favorites")){
			posts.addAll(ContentDao.getPosts("top_deals"));
		}

		this.setItems(posts);
	}

	@Override protected void onItemChanged() {
		updateFavoriteIcon(ContentDao.isFavorite(getItemId(), getSelectedText()));
		if (openInBrowserMenuItem != null) openInBrowserMenuItem.setVisible(getSelectedItem() != null && getSelectedItem().isClickable());
	}

	/**
	 * Linear search by id that returns -1 when no item matches the current id.
	 */
	@Override protected int findSelectedIndex() {
			for (int i = 0; i < getItems().size(); i++) {
				if (getItems().get(i).getId() == getItemId()) return i;
			}
			return -1;
		}

	/**
	 * Clears the content of posts outside the offscreen window around currentPage, and of every
	 * post when reloadContent is false. nextIndex is read before next() advances. Example: with
	 * page 5 and a limit of 1, indices 4 to 6 keep their content.
	 */
	@Override protected void showPage(int currentPage, boolean reloadContent) {
			ListIterator<Post> iterator = getItems().listIterator();
			while (iterator.hasNext()) {
				if (!reloadContent || iterator.nextIndex() < currentPage - getPager().getOffscreenPageLimit() || getPager().getOffscreenPageLimit() + currentPage < iterator.nextIndex()) {
					iterator.next().clearContent();
				} else iterator.next();
			}
		}

		@Override public int getPrimaryForegroundRes() {
			return isInDetailActivity() && App.is(App.MY_TOP_DEALS) ? ColorRes.title : super.getPrimaryForegroundRes();
		}

	@Override protected Fragment createPage(int position) {
		Post post = getItems().get(position);
		// The bonus check comes before the consultation check. In one flavor, posts of type "post"
		// get their own screen, and all other posts use the deal page. The list and the id are
		// passed so the page can find the post in the store.
		return (post.isBonus() ? Screen.PAGE_BONUS_DEAL : post.isConsultation() ?  Screen.PAGE_CONSULTATION : App.is(App.HOLIDAY_GURU) && "post".equals(post.getType()) ? Screen.HOLIDAYGURU_DETAILS : Screen.PAGE_DEAL)
				.create().setTextArg(getSelectedText()).setItemId(post.getId());
	}

	@Override public void selectText(String text) {
	}

	@Override public String getText() {
		return null;
	}

	/**
	 * True for the bonus-deals list or a selected bonus post. It hides the favorite item, skips
	 * the extra bottom offset, and sets the request flag.
	 */
	private boolean isPagerVisible() {
		return TextUtils.equals(getSelectedText(), "bonus_deals") ||
				getSelectedItem() != null && getSelectedItem().isBonus();
	}

	@Override protected int getBottomOffset() {
		int padding = super.getBottomOffset();


		// Outside one flavor and outside bonus content, the offset grows by the header height
		// minus the comments shadow.
		return App.isNot(App.HOLIDAY_GURU) && !isPagerVisible() ? padding + AppInfo.getResources().getDimensionPixelSize(DimenRes.header_height) - AppInfo.getResources().getDimensionPixelSize(DimenRes.comments_shadow) : padding;
	}

	@Override public long getItemId() {
		return getSelectedItem() != null ? getSelectedItem().getId() : 0;
	}

	/**
	 * Besides the icon and title, this also reapplies visibility, re-enables the item after a
	 * toggle, and tints the icon except in the one flavor's detail activity.
	 */
	private void updateFavoriteIcon(boolean favorite) {

		if (favoriteMenuItem != null) {

			favoriteMenuItem.setVisible(!isPagerVisible());

			favoriteMenuItem.setEnabled(true);
			favoriteMenuItem.setIcon(favorite ? DrawableRes.ic_star_24dp : DrawableRes.ic_star_outline_24dp);
			favoriteMenuItem.setTitle(favorite ? StringResources.menu_action_unfavorite : StringResources.menu_action_favorite);
			if (App.isNot(App.HOLIDAY_GURU) || !isInDetailActivity()) MenuIconTinter.setMenuItemIconColor(favoriteMenuItem, getPrimaryForegroundRes());
		}


	}
}
