/*
 * Post detail activity that finishes itself whenever it is in landscape, checked both on resume
 * and on configuration change. When it finishes, it posts OPEN_COMMENTS or CLOSE_COMMENTS to the
 * active activities, depending on whether comments were open. onScreenAttached is overridden
 * empty, so unlike the parent it stays open when a screen attaches.
 */
package de.calbezo.app.details;

import android.content.res.Configuration;

import de.calbezo.core.ui.base.AppEvent;

public class PortraitPostDetailActivity extends PostDetailActivity {

    @Override
    public void finish() {
        (isCommentsOpen() ? AppEvent.OPEN_COMMENTS : AppEvent.CLOSE_COMMENTS).postToActiveActivities(this, null);

        super.finish();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (isLandscape()) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isLandscape()) {
            finish();
        }
    }

    @Override
    public void onScreenAttached() {
    }
}
