/*
 * Hosts a single category screen in the container, with an OK button that just closes the
 * activity. The MY_TOP_DEALS app opened without a text extra gets the category blocker. Every
 * other case gets the category filter, with the text extra passed as its argument.
 */
package de.calbezo.app.settings;

import android.os.Bundle;
import android.view.View;

import app.main.resources.LayoutRes;
import app.resources.ResourceIds;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.App;
import de.calbezo.core.ui.base.ToolbarActivity;

public class CategoryFilterActivity extends ToolbarActivity implements View.OnClickListener {

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_category_filter;
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Picks the blocker only when there is no text extra and `App.isNot(App.MY_TOP_DEALS)` is
        // false.
        addScreen(getTextExtra() == null && !App.isNot(App.MY_TOP_DEALS) ? Screen.CATEGORY_BLOCKER.create()
                        : Screen.CATEGORY_FILTER.create().setTextArg(getTextExtra()),
                ResourceIds.container);

        findViewById(ResourceIds.bOk).setOnClickListener(this);
    }
}
