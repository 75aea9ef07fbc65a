/*
 * Marks an onboarding page as PAGE_ONBOARDING and applies bottom padding for every app except
 * HOLIDAY_GURU.
 */
package de.calbezo.app.main;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.App;
import de.calbezo.core.ui.fragment.OnboardingFragment;

public class OnboardingPageFragment extends OnboardingFragment {
    @Override
    protected boolean shouldApplyBottomPadding() {
        return App.isNot(App.HOLIDAY_GURU);
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_ONBOARDING;
    }
}
