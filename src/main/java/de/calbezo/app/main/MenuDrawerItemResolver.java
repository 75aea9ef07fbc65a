/*
 * Maps a tapped navigation menu item to its DrawerItem through DrawerItem.valueOf.
 */
package de.calbezo.app.main;

import android.view.MenuItem;

import de.calbezo.app.base.DrawerItem;
import de.calbezo.core.ui.base.Config;

class MenuDrawerItemResolver implements Config.DrawerItemResolver {
    @Override
    public DrawerItem resolve(MenuItem item) {
        return DrawerItem.valueOf(item);
    }
}
