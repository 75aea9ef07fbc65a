/*
 * Contract for a detail screen that can be driven by index, item id or text, receives app events
 * and follows the app bar's vertical offset.
 */
package de.calbezo.core.ui.fragment;

import com.google.android.material.appbar.AppBarLayout;

import de.calbezo.core.ui.base.EventDispatcher;
import de.calbezo.core.ui.base.IScreen;

public interface Detail extends EventDispatcher, AppBarLayout.OnOffsetChangedListener {
    void selectIndex(int index);

    String getText();

    IScreen getScreen();

    boolean hasContent();

    void updateText(String text);

    void selectItemId(long itemId);

    long getItemId();

    void selectText(String text);
}
