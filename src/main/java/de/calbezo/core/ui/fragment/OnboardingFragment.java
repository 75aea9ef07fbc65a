/*
 * One onboarding page whose layout is looked up by name at runtime. onCreate stores the index
 * argument plus one. getLayoutRes and getFallbackLayoutRes build the "fragment_onboarding_N" and
 * "fragment_fallback_onboarding_N" names from that number. initViews can add the navigation bar
 * height to the bottom padding, and tracking is turned off.
 */
package de.calbezo.core.ui.fragment;

import android.os.Bundle;
import android.view.View;

import de.calbezo.core.base.AppInfo;

public abstract class OnboardingFragment extends ScreenFragment {
    private int pageIndex;

    @Override
    protected int getLayoutRes() {
        // getIdentifier returns 0 when no layout has this name.
        return getResources().getIdentifier("fragment_onboarding_" + pageIndex,
                "layout", getActivity().getPackageName());
    }

    @Override
    protected void initViews(final View view) {
        if (shouldApplyBottomPadding()) {
            // The navigation bar height is added on top of the padding the layout already has.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                    view.getPaddingBottom() + AppInfo.getNavigationBarHeight(getActivity()));
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Example: an index argument of 0 gives pageIndex 1, which selects fragment_onboarding_1.
        // This must run before the layout getters read pageIndex.
        pageIndex = getIndexArg() + 1;
    }

    @Override
    protected int getFallbackLayoutRes() {
        return getResources().getIdentifier("fragment_fallback_onboarding_" + pageIndex,
                "layout", getActivity().getPackageName());
    }

    @Override
    public String getTrackingName() {return null;}

    @Override
    public boolean isTrackable() {return false;}

    protected abstract boolean shouldApplyBottomPadding();
}
