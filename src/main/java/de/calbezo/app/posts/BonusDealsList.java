/*
 * Lists bonus deals below a header row that opens a help screen. A long press by a logged-in user
 * on a post whose deal URL is missing or is a login placeholder first fetches the full post. It
 * merges that into the cached post, then runs the normal long-click handling. In grid mode on
 * tablets the list uses two columns.
 */
package de.calbezo.app.posts;

import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringResources;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.Action;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.ToolbarActivity;

public class BonusDealsList extends PostsList {

    @Override
    public Screen getScreen() {
        return Screen.PAGE_BONUS_DEALS;
    }

    @Override
    protected int getHeaderCount() {
        return 1;
    }

    @Override
    protected int getLayoutId(int viewType) {
        switch (viewType) {
            // View type -3 is the header row and uses an action button layout.
            case -3:
                return LayoutRes.item_action_button;

            default:
                return super.getLayoutId(viewType);
        }
    }

    @Override
    protected ItemViewHolder createViewHolder(View view, int viewType) {
        switch (viewType) {
            case -3:
                return new HelpButtonHolder(view);

            default:
                return super.createViewHolder(view, viewType);
        }
    }

    @Override
    protected void onItemLongClick(final View view, final int index) {
        // Ignores indices outside the item list and fragments that are no longer attached.
        if (getActivity() != null && index >= 0 && getItems().size() > index) {
            final Post post = getItems().get(index);
            String dealUrl = post.getDealUrl();
            // The deal URL is missing or points to the login page, so the complete post is loaded
            // first.
            if (AccountManager.isLoggedIn() && (dealUrl == null || dealUrl.contains("/bonus-deals/?login"))) {
                Action.LONG_CLICK.track("posts");
                post.fetchDetails(new Callback<Post>(getActivity(), StringResources.app_error_post_unable_to_load) {
                    @Override
                    public void onSuccess(Post importPost) {
                        ContentDao.mergePost(post, importPost);
                        // The explicit super call skips this override, so the details are not
                        // fetched a second time. The check drops the result if the screen has been
                        // left.
                        if (isActive()) {
                            BonusDealsList.super.onItemLongClick(view, index);
                        }
                    }
                });
            } else {
                super.onItemLongClick(view, index);
            }
        }
    }

    @Override
    protected int getSpanCount() {
        return isGridMode() && isTablet() ? 2 : super.getSpanCount();
    }

    private class HelpButtonHolder extends BlankViewHolder {
        private HelpButtonHolder(View view) {
            super(view);
            TextView label = view.findViewById(ResourceIds.bAction);
            label.setText(StringResources.menu_action_bonus_deals_help);
            // The parent layout is the click target when present; otherwise the label is. The
            // content description gives accessibility services the help text.
            View parent = view.findViewById(ResourceIds.lActionParent);
            if (parent != null) {
                parent.setOnClickListener(this);
                parent.setContentDescription(BonusDealsList.this.getString(StringResources.menu_action_bonus_deals_help));
            } else {
                label.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // Passes a point to the help screen: the view's horizontal center, and a y of two
            // action bar heights minus the scroll offset plus half the view height. For example,
            // 56*2 - 20 + 40/2 = 112.
            dispatchEvent(AppEvent.SHOW_SCREEN, Screen.BONUS_DEALS_HELP
                    .toIntent(new Point(
                            view.getLeft() + view.getWidth() / 2,
                            ToolbarActivity.getActionBarSize() * 2
                                    - getRecyclerView().computeVerticalScrollOffset()
                                    + view.getHeight() / 2)));
        }
    }
}
