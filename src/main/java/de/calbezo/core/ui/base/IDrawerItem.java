/*
 * Describes one navigation drawer entry as an enum-like constant: how to find its menu item,
 * whether it is shown, its menu id, its screen and its launch intent.
 */
package de.calbezo.core.ui.base;

import android.content.Intent;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

import de.calbezo.core.base.EnumConstant;

public interface IDrawerItem extends EnumConstant {
	public static final String KEY_DRAWER_ITEM = "drawer_item";

	public MenuItem getMenuItem(NavigationView navigationView);

	public boolean isDisplayed();

	public int getMenuItemId();

	public IScreen getScreen();

	public Intent toIntent();
}
