/*
 * Contract for a master screen that receives app events, follows app-bar offsets and exposes its
 * detail screen and whether it has content.
 */
package de.calbezo.core.ui.fragment;

import com.google.android.material.appbar.AppBarLayout;

import de.calbezo.core.ui.base.EventDispatcher;
import de.calbezo.core.ui.base.IScreen;

public interface Master extends EventDispatcher, AppBarLayout.OnOffsetChangedListener {
    IScreen getDetailScreen();

    boolean hasContent();
}
