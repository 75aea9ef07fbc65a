package de.calbezo.core.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.MenuItem;

/**
 * This class contains the configuration for the app.
 */
public final class Config {

  /**
   * If an onBackResolver is present, this method is consulted to handle the back event.
   */
  public interface OnBackResolver {

    /**
     * @return true if the back event was handled, false otherwise.
     */
    boolean shouldInterceptBack();
  }

  public interface ListCacheResolver {

    /**
     * Returns the cache duration used for the given list category.
     */
    long getCacheDuration(String category);

  }

  /**
   * Resolves the drawer item belonging to a menu item.
   */
  public interface DrawerItemResolver {

    IDrawerItem resolve(MenuItem menuItem);

  }

  /**
   * Customizes the drawer behavior of a DrawerActivity.
   */
  public interface DrawerStrategy {

    void bindHeaderClick(DrawerActivity activity);

    void onHeaderResize(DrawerActivity activity, int statusBarHeight, int navigationBarHeight);

    void onAppEvent(DrawerActivity activity, AppEvent event, Intent intent);

    boolean onDrawerItemSelected(DrawerActivity activity, IDrawerItem item, Point touchPoint);

    void onResume(DrawerActivity activity);
  }

  /**
   * These static fields are global state shared by all activities. Until assigned they hold false,
   * 0 or null.
   */
  public static boolean enabled = false;

  /**
   * Activity started when a drawer item is selected on a detail screen.
   */
  public static Class<? extends Activity> activityClass;

  public static int mode;

  /**
   * Color resource of the toolbar title; 0 keeps the layout's color.
   */
  public static int toolbarTitleColor;

  /**
   * Whether screens use their tablet layout.
   */
  public static boolean USE_TABLET_LAYOUT;

  public static boolean useCustomFonts;

  /**
   * This resolver is consulted when the back event is received.
   */
  public static OnBackResolver onBackResolver;

  public static ListCacheResolver listCacheResolver;

  public static DrawerItemResolver drawerItemResolver;

  public static DrawerStrategy drawerStrategy;

  public static IScreen[] screens;

  public static IDrawerItem[] drawerItems;
}
