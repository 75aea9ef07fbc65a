/*
 * Configures onboarding per app: four pages for HOLIDAY_GURU and DEAL_DOCTOR and three for the
 * rest. Portrait is locked except for HOLIDAY_GURU, which also gets a tiled background.
 */
package de.calbezo.app.main;

import android.os.Bundle;

import app.resources.ResourceIds;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.App;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.view.RepeatingDrawable;

public class OnboardingActivity extends de.calbezo.core.ui.base.OnboardingActivity {
    @Override
    protected boolean isPortraitLocked() {
        return App.isNot(App.HOLIDAY_GURU);
    }

    @Override
    protected int getPageCount() {
        return App.is(App.HOLIDAY_GURU, App.DEAL_DOCTOR) ? 4 : 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (App.is(App.HOLIDAY_GURU)) {
            // The drawable is looked up by name at runtime and repeated across the background
            // view.
            RepeatingDrawable background = new RepeatingDrawable(AppInfo.getDrawable(
                    getResources().getIdentifier("onboarding_background", "drawable", getPackageName()), getTheme()));
            findViewById(ResourceIds.vgBackground).setBackground(background);
        }
    }

    @Override
    protected Screen createScreen(int position) {
        // Positions past the last page get a blank screen; with three pages, position 3 yields
        // BLANK.
        return position < getPageCount() ? Screen.PAGE_ONBOARDING : Screen.BLANK;
    }
}
