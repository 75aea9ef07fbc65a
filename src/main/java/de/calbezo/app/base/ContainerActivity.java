/*
 * Container activity that restyles itself for the `HOLIDAY_GURU` app. There it uses a white
 * toolbar, a white back arrow as the up indicator and, from API 21, a black status bar. Other apps
 * keep the base behaviour.
 */
package de.calbezo.app.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import app.main.resources.DrawableResources;

import de.calbezo.core.api.App;
import de.calbezo.core.ui.base.BaseContainerActivity;

public class ContainerActivity extends BaseContainerActivity {

    @Override
    public int getToolbarColor() {
        return App.is(App.HOLIDAY_GURU) ? android.R.color.white : super.getToolbarColor();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (App.is(App.HOLIDAY_GURU)) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeAsUpIndicator(DrawableResources.ic_arrow_back_white_24dp);
            }

            // `setStatusBarColor` exists only from API 21.
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }
    }
}
