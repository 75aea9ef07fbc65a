/*
 * Hosts the tag filter screen in the container view and closes when the OK button is pressed.
 */
package de.calbezo.app.settings;

import android.os.Bundle;
import android.view.View;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import de.calbezo.app.base.Screen;
import de.calbezo.core.ui.base.ToolbarActivity;

public class TagFilterActivity extends ToolbarActivity implements View.OnClickListener {
    @Override
    protected int getLayoutResId() {
        return LayoutIds.activity_tag_filter;
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is added on every create, including rebuilds after a configuration change.
        addScreen(Screen.TAG_FILTER.create(), ResourceIds.container);
        findViewById(ResourceIds.bOk).setOnClickListener(this);
    }
}
