/*
 * Callback contract for a selected drawer item, which must also dispatch events.
 */
package de.calbezo.core.ui.base;

public interface DrawerItemListener extends EventDispatcher {
    void onDrawerItemSelected(IDrawerItem drawerItem);
}
