/*
 * Base activity for a paged onboarding flow: subclasses supply the page count and a screen for
 * each index, and the pager adds one extra trailing page after them. Selecting a real page updates
 * the Next/Done text, the Skip button and the indicator dots. Reaching the trailing page stores
 * the onboarding-done preference and finishes. Back steps through the pages; on the first page it
 * finishes only if onboarding was completed earlier, and otherwise sends the task to the
 * background.
 */
package de.calbezo.core.ui.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.res.LayoutIds;
import app.res.ResourceIds2;
import app.res.StringResources;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.Preferences;

public abstract class OnboardingActivity extends ToolbarActivity implements ViewPager.OnPageChangeListener {
    private ViewPager pager;
    private ViewGroup indicatorLayout;
    private TextView nextButton;
    private View skipButton;

    @Override
    protected int getLayoutResId() {
        return LayoutIds.activity_onboarding;
    }
    @Override
    public void onBackPressed() {
        // Back moves the pager one page left, and only the first page leaves the flow.
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
        else if (Preferences.getBoolean(StringResources.key_app_onboarding_done, false) == true) {
            finish();
        }
        else {
            moveTaskToBack(true);
        }
    }
    protected boolean isPortraitLocked() {
        return false;
    }
    @Override
    public void onCreate(Bundle state) {
        // Requested before super.onCreate, so before ToolbarActivity sets up the layout.
        if (isPortraitLocked() == true) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(state);
        // Bottom padding keeps the footer buttons above the navigation bar.
        findViewById(ResourceIds2.llOnboardingFooter).setPadding(0, 0, 0, AppInfo.getNavigationBarHeight(this));
        pager = findViewById(ResourceIds2.vp);
        pager.addOnPageChangeListener(this);
        pager.setAdapter(new PageAdapter());
        indicatorLayout = findViewById(ResourceIds2.llIndicator);
        // The fourth indicator dot is shown only for four-page flows, and only if the layout has a
        // fourth child.
        if (getPageCount() == 4 && indicatorLayout.getChildAt(3) != null) {
            indicatorLayout.getChildAt(3).setVisibility(View.VISIBLE);
        }
        skipButton = findViewById(ResourceIds2.bSkip);
        skipButton.setOnClickListener(view->{
                // Skip jumps to the trailing page, which runs onPageSelected's finishing branch.
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            });
        nextButton = findViewById(ResourceIds2.bNext);
        nextButton.setOnClickListener(view->{
                // Next never goes past the trailing page. With 3 pages the count is 4, so from
                // index 2 it moves to 3, which completes onboarding.
                if (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            });
        // Sets the buttons and dots for the first page directly, since they are otherwise updated
        // only through page-change callbacks.
        onPageSelected(0);
    }
    protected abstract int getPageCount();
    protected abstract IScreen createScreen(int index);
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
    @Override
    public void onPageScrollStateChanged(int state) { }
    @Override
    public void onPageSelected(int position) {
        // With getPageCount() 3 the adapter count is 4: positions 0 to 2 are real pages. Position
        // 2 (count - 2) shows Done and hides Skip, and position 3 takes the else branch.
        if (position < pager.getAdapter().getCount() - 1) {
            boolean isLastPage = position == pager.getAdapter().getCount() - 2;
            nextButton.setText(isLastPage ? StringResources.onboarding_done : StringResources.onboarding_next);
            skipButton.setVisibility(isLastPage ? View.INVISIBLE : View.VISIBLE);
            // Only the dot whose index equals the position is selected; dots beyond the page count
            // stay unselected.
            for (int i = 0; i < indicatorLayout.getChildCount(); ++i) {
                indicatorLayout.getChildAt(i).setSelected(i == position);
            }
        }
        else {
            // The extra trailing page marks the end of the onboarding
            Preferences.putBoolean(StringResources.key_app_onboarding_done, true);
            finish();
        }
    }
    /**
     * Also asks createScreen for index getPageCount() when the trailing page is built, so
     * subclasses must handle that index too.
     */
    private class PageAdapter extends  FragmentPagerAdapter {
        public PageAdapter() {
            super(getSupportFragmentManager());
        }
        @Override
        public int getCount() {
            return getPageCount() + 1;
        }
        @Override
        public Fragment getItem(int position) {
            return createScreen(position).create().setIndexArg(position);
        }
    }
}
