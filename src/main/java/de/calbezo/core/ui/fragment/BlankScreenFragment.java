/*
 * Supplies a placeholder screen that inflates a blank layout and answers every screen and Detail
 * query with null, zero or no action.
 */
package de.calbezo.core.ui.fragment;

import android.view.View;

import app.res.LayoutIds;

import de.calbezo.core.ui.base.IScreen;

/** Screen with a blank layout and no behaviour of its own. */
public class BlankScreenFragment extends ScreenFragment implements Detail {

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragment_blank;
    }

    @Override
    public IScreen getScreen() {
        return null;
    }

    @Override
    public String getTrackingName() {
        // A null name keeps shouldTrackScreen() false, so onResume() neither tracks the screen nor
        // records it as previous, though it still becomes the current screen.
        return null;
    }

    @Override
    protected void initViews(View v) {  }

    @Override
    public void selectItemId(long id) {  }

    @Override
    public long getItemId() {
        return 0;
    }

    @Override
    public void updateText(String text) {  }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public void selectText(String text) {  }

    @Override
    public void selectIndex(int index) {  }
}
