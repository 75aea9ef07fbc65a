/*
 * Detail activity for a bonus deal. It looks up the deal by id and hands it to a
 * SlidingDetailViewsContainer, which also receives every app event and controls the comments
 * panel. The container is created in onCreate after super.onCreate, and the methods that use it
 * assume it exists by then.
 */
package de.calbezo.app.details;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import app.shared.ui.LayoutRes;

import de.calbezo.app.base.Screen;
import de.calbezo.app.community.SlidingDetailViewsContainer;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.model.MyBonusDeal;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.DetailActivity;

public class MyBonusDealDetailActivity extends DetailActivity {

    private SlidingDetailViewsContainer slidingContainer;

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_shop_detail;
    }

    @Override
    protected int getNavigationIconRes() {
        return super.getNavigationIconRes();
    }

    @Override
    public int getToolbarColor() {
        return super.getToolbarColor();
    }

    @Override
    protected void onPreCreate() {
        // Lets the action bar overlay the content; Android accepts window features only before
        // content is set.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    }

    @Override
    protected void selectItem(String detailScreenId, long detailScreenItemId) {
        // Tries getBonusDeal first and falls back to findBonusDeal when it returns null.
        MyBonusDeal bonusDeal = ContentDao.getBonusDeal(detailScreenItemId);

        if (bonusDeal == null) {
            bonusDeal = ContentDao.findBonusDeal(detailScreenItemId);
        }

        // If neither lookup finds a deal, the container is not told to show anything, but the
        // toolbar title is still cleared to an empty string.
        if (bonusDeal != null) {
            slidingContainer.showBonusDeal(detailScreenId, bonusDeal);
        }

        if (getCollapsingToolbar() != null) {
            getCollapsingToolbar().setTitle(bonusDeal != null ? bonusDeal.getTitle() : "");
        }
    }

    @Override
    protected synchronized void onAppEvent(AppEvent event, Intent args) {
        // The container sees each event before the base activity handles it.
        slidingContainer.handleEvent(event, args);

        super.onAppEvent(event, args);
    }

    @Override
    public void onBackPressed() {
        // Back first collapses open comments; the activity only goes back when collapseComments
        // returns false.
        if (!slidingContainer.collapseComments()) {
            super.onBackPressed();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After a rotation or other configuration change, the comments panel is expanded.
        slidingContainer.expandComments();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        slidingContainer = new SlidingDetailViewsContainer(this);
    }

    @Override
    protected Screen createDetail(String screenLayoutUri) {
        return Screen.MY_BONUS_DEAL_DETAILS;
    }
}
