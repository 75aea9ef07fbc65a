/*
 * Hosts the account screen alone in a container layout. It passes index argument 1 so `Account`
 * uses the base menu, and keeps the fragment to decide how back presses are handled.
 */
package de.calbezo.app.account;

import android.os.Bundle;

import app.main.resources.LayoutResources;
import app.resources.ResourceIds;

import de.calbezo.app.base.Screen;
import de.calbezo.core.ui.base.ToolbarActivity;
import de.calbezo.core.ui.fragment.ScreenFragment;

public class AccountActivity extends ToolbarActivity {

    private ScreenFragment fragment;

    @Override
    protected int getLayoutResId() {
        return LayoutResources.activity_container;
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity only when there is no fragment or it reports no content;
        // otherwise the press is ignored here.
        if (fragment == null || !fragment.hasContent()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragment = Screen.ACCOUNT.create();
        addScreen(fragment.setIndexArg(1), ResourceIds.container);
    }
}
