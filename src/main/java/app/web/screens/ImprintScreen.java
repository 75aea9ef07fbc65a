/*
 * Shows the current country's imprint URL. For HOLIDAY_GURU it is loaded by loadRemoteHtml after
 * the base views exist and getInitialUrl returns null, while other apps receive it as the initial
 * URL.
 */
package app.web.screens;

import android.view.View;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.CountryManager;

public class ImprintScreen extends BaseWebScreen {
    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        if (App.is(App.HOLIDAY_GURU)) {
            loadRemoteHtml(CountryManager.getCurrentCountry().getUrls().imprint);
        }
    }

    @Override
    protected String getInitialUrl() {
        return App.is(App.HOLIDAY_GURU) ? null : CountryManager.getCurrentCountry().getUrls().imprint;
    }

    @Override
    public Screen getScreen() {
        return Screen.IMPRINT;
    }
}
