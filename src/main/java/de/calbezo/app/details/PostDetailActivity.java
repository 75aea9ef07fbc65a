/*
 * Detail activity for posts. It finds the post for the selected id, styles the toolbar by app and
 * post kind, and passes the post to a SlidingDetailViewsContainer, which also handles app events
 * and the comments panel. App.is checks vary the navigation icon, toolbar color, overlay window
 * feature and shake support per app.
 */
package de.calbezo.app.details;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import app.resources.ColorRes;
import app.shared.ui.DimenRes;
import app.shared.ui.DrawableRes;
import app.shared.ui.LayoutRes;

import de.calbezo.app.base.PostHelper;
import de.calbezo.app.base.Screen;
import de.calbezo.app.community.SlidingDetailViewsContainer;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.DetailActivity;

public class PostDetailActivity extends DetailActivity {

    /**
     * Created in onCreate; every method that uses it assumes onCreate has already run.
     */
    private SlidingDetailViewsContainer slidingContainer;

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_post_detail;
    }

    @Override
    protected int getNavigationIconRes() {
        return App.is(App.HOLIDAY_GURU) ? DrawableRes.ic_arrow_back_white_24dp : super.getNavigationIconRes();
    }

    @Override
    public int getToolbarColor() {
        return App.is(App.HOLIDAY_GURU) ? android.R.color.white : super.getToolbarColor();
    }

    @Override
    protected boolean isShakeEnabled() {
        return App.is(App.CHINA_GADGETS);
    }

    @Override
    protected void onShakeDetected() {
        PostHelper.loadPostById(-1L, this);
    }

    @Override
    public void onScreenAttached() {
        // Finishes as soon as a screen is attached; PortraitPostDetailActivity overrides this to
        // stay open.
        finish();
    }

    @Override
    protected void onPreCreate() {
        // The overlay feature is requested for every app except HOLIDAY_GURU and MY_TOP_DEALS.
        if (App.isNot(App.HOLIDAY_GURU, App.MY_TOP_DEALS)) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        }
    }

    @Override
    protected void selectItem(String detailScreenId, long detailScreenItemId) {
        // Tries findPost by screen and id first, then getPost by id; if both fail, the post stays
        // null, titles become empty, and the container is still given null.
        Post post = ContentDao.findPost(detailScreenId, detailScreenItemId);

        if (post == null) {
            post = ContentDao.getPost(detailScreenItemId);
        }

        // Both flags are false for a null post.
        boolean isBonusDeal = post != null && post.isBonus();
        boolean isConsulting = post != null && post.isConsultation();

        if (getCollapsingToolbar() != null) {
            // A consultation hides both scrims and gets the primary background. A bonus deal hides
            // only the bottom scrim and keeps its title and background untouched.
            getToolbarScrimTop().setVisibility(isConsulting ? View.GONE : View.VISIBLE);
            getToolbarScrimBottom().setVisibility(isConsulting || isBonusDeal ? View.GONE : View.VISIBLE);

            if (!isBonusDeal) {
                // Newlines in the title become spaces so it reads as a single line.
                getCollapsingToolbar().setTitle(post != null ? post.getTitle().replace('\n', ' ') : "");
                getCollapsingToolbar().setBackgroundColor(AppInfo.getColor(isConsulting ? ColorRes.primary : android.R.color.transparent));
            }
        } else if (getToolbar() != null && App.is(App.MY_TOP_DEALS)) {
            getToolbar().setTitle(post != null ? post.getTitle().replace('\n', ' ') : "");
            getToolbar().setBackgroundColor(AppInfo.getColor(ColorRes.primary));
            getToolbar().setTitleTextColor(AppInfo.getColor(ColorRes.title));
        } else if (getToolbar() != null && App.is(App.HOLIDAY_GURU)) {
            if (post != null && "post".equals(post.getType())) {
                getToolbar().setTitle(post.getTitle().replace('\n', ' '));
            } else {
                getToolbar().setTitle("");
            }
        }

        if (post != null) {
            // Opening a post removes it from the new posts.
            ContentDao.removeNewPost(post.getId());
        }
        slidingContainer.showPost(detailScreenId, post);
    }

    @Override
    protected synchronized void onAppEvent(AppEvent event, Intent args) {
        slidingContainer.handleEvent(event, args);

        switch (event) {
            case REFRESH_FAVORITES:
                // REFRESH_FAVORITES is marked pending with its args before the base activity
                // handles it; the container still gets every event first.
                event.setPending(args);
                break;

        }
        super.onAppEvent(event, args);
    }

    @Override
    protected int getDefaultImageMinHeight() {
        // The "bonus_deals" text gets its own minimum image height dimension.
        return TextUtils.equals(getText(), "bonus_deals")
                ? AppInfo.getResources().getDimensionPixelSize(DimenRes.detail_image_min_height_bonus)
                : super.getDefaultImageMinHeight();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses open comments and only goes back when nothing was collapsed.
        if (!slidingContainer.collapseComments()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After a configuration change, the comments panel is expanded.
        slidingContainer.expandComments();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        slidingContainer = new SlidingDetailViewsContainer(this);
    }

    /**
     * Used by PortraitPostDetailActivity.finish to choose which comments event to post.
     */
    protected final boolean isCommentsOpen() {
        return slidingContainer.isCommentsOpen();
    }

    @Override
    protected Screen createDetail(String screenLayoutUri) {
        return Screen.POST_DETAILS;
    }
}
