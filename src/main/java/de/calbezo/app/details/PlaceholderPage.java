/*
 * Shows a fixed placeholder layout and excludes it from tracking. When the page's index argument
 * is above zero, the message view's bottom margin is set to the navigation bar height so the text
 * stays clear of that bar.
 */
package de.calbezo.app.details;

import android.view.View;
import android.view.ViewGroup;

import app.resources.LayoutResources;
import app.resources.ResourceIds;

import de.calbezo.app.base.Screen;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.fragment.ScreenFragment;

public class PlaceholderPage extends ScreenFragment {

    @Override
    protected int getLayoutRes() {
        return LayoutResources.fragment_placeholder_page;
    }

    @Override
    protected void initViews(View rootView) {
        // An index of zero or below keeps the margin from the layout.
        if (getIndexArg() > 0) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rootView.findViewById(ResourceIds.tvMessage).getLayoutParams();
            params.bottomMargin = AppInfo.getNavigationBarHeight(getActivity());
        }
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_PLACEHOLDER;
    }

    @Override
    public String getTrackingName() {
        return null;
    }

    @Override
    public boolean isTrackable() {
        return false;
    }
}
