/*
 * Profile screen that finishes itself as soon as a configuration change leaves it in landscape.
 */
package de.calbezo.app.community;

import android.content.res.Configuration;

public class PortraitProfileActivity extends ProfileActivity {

    @Override
    public final void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (isLandscape()) finish();
    }
}
