/*
 * Hosts one ScreenFragment in a container layout. onCreate builds the first screen from the launch
 * intent. SHOW_SCREEN events replace that screen, and every other event goes to the current screen
 * and then to the base class. The screen field is the state all these paths share. It decides
 * whether a transition and back stack entry are used, and whether back reaches the base class.
 */
package de.calbezo.core.ui.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.res.LayoutIds;
import app.res.ResourceIds2;

import de.calbezo.core.ui.fragment.ScreenFragment;
import de.calbezo.core.ui.fragment.Transition;

@SuppressLint("Registered")
public class BaseContainerActivity extends ToolbarActivity {
    /**
     * Set in onCreate and returned by getContainerView, so it is null until onCreate has run.
     */
    private View containerView;
    /**
     * The screen currently shown. It is set in onCreate and replaced on each SHOW_SCREEN event
     * that carries a screen.
     */
    private ScreenFragment screen;
    @Override
    protected int getLayoutResId() {
        return LayoutIds.activity_container;
    }
    @Override
    protected synchronized void onAppEvent(AppEvent event, Intent intent) {
        switch (event) {
            case SHOW_SCREEN:
                IScreen screenExtra = ScreenFragment.takeScreenExtra(intent);
                // An intent without a screen extra leaves the current screen in place, and the
                // event ends here.
                if (screenExtra != null) {
                    // The first screen is shown without a transition and back stack entry
                    boolean z = screen == null;
                    screen = screenExtra.create();
                    // All intent extras become the arguments here, while onCreate passes only the
                    // EXTRA_ITEM bundle.
                    screen.setArguments(intent.getExtras());
                    // Later screens slide in from the right and can be popped with back.
                    commitScreen(screen, ResourceIds2.container, z ? null : Transition.RIGHT, !z);
                    break;
                }
                break;
            default:
                // Other events go to the current screen first, then to the base class.
                if (screen != null) {
                    screen.dispatchEventWithIntent(event, intent);
                }
                // Every event other than SHOW_SCREEN reaches the base class, even after the screen
                // has handled it.
                super.onAppEvent(event, intent);
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // While the screen reports content, back does nothing here.
        if (screen == null || !screen.hasContent()) {
            super.onBackPressed();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        containerView = findViewById(ResourceIds2.coordinatorLayout);
        // The title comes from EXTRA_TEXT and may be null.
        setTitle(getTextExtra());
        IScreen screenExtra = ScreenFragment.getScreenExtra(getIntent());
        if (screenExtra != null) {
            screen = screenExtra.create();
            // Without EXTRA_ITEM the screen is added with no arguments at all.
            if (getIntent().hasExtra(EXTRA_ITEM)) {
                // EXTRA_ITEM is read as a Bundle here, matching startScreenWithText.
                screen.setArguments(getIntent().getBundleExtra(EXTRA_ITEM));
            }
            addScreen(screen, ResourceIds2.container);
        }
    }
    @Override
    public View getContainerView() {
        return containerView;
    }
}
