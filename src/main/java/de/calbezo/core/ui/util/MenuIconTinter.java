/*
 * Recolors menu item icons and image view drawables. The helpers that take a color go through
 * tintDrawable, which wraps and mutates the drawable before tinting it with a color resolved by
 * AppInfo.getColor. tintMenuIconsWhite instead puts a white SRC_IN color filter on each mutated
 * icon.
 */
package de.calbezo.core.ui.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

import de.calbezo.core.base.AppInfo;

public final class MenuIconTinter {

    public static void tintMenuIconsWhite(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            Drawable drawable = menuItem.getIcon();
            // SRC_IN keeps the icon's shape and replaces its colors with white. Mutating keeps the
            // change off other users of the same drawable.
            drawable.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            menuItem.setIcon(drawable);
        }
    }

    /**
     * Each item's color is passed through AppInfo.getColor inside tintDrawable before tinting.
     */
    public static void setMenuIconsColor(Menu menu, int color) {
        for (int i = 0; i < menu.size(); i++) {
            setMenuItemIconColor(menu.getItem(i), color);
        }
    }

    public static void setMenuItemIconColor(MenuItem item, int color) {
        Drawable drawable = item.getIcon();
        drawable = tintDrawable(drawable, color);
        item.setIcon(drawable);
    }

    public static void setImageViewTint(ImageView view, int color) {
        Drawable drawable = tintDrawable(view.getDrawable(), color);
        // Setting null first means the next call never finds the same drawable already set, a case
        // ImageView would skip.
        view.setImageDrawable(null);
        view.setImageDrawable(drawable);
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        // A null drawable is returned unchanged.
        if (drawable != null) {
            // mutate to not affect other items using this drawable (e.g. in other menus)
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable, AppInfo.getColor(color));
        }
        return drawable;
    }

}
