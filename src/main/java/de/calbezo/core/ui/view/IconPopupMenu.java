package de.calbezo.core.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import java.lang.reflect.Field;

public class IconPopupMenu extends PopupMenu {
    public IconPopupMenu(Context context, View anchor) {
        super(context, anchor);

        forceShowIcon();
    }

    @SuppressLint("RestrictedApi")
    private void forceShowIcon() {
        // Reach the internal popup helper through reflection to force menu icons to show
        try {
            // Reads PopupMenu's field mPopup as a MenuPopupHelper; a missing field or wrong
            // type is rethrown, so construction fails.
            Field mpField = PopupMenu.class.getDeclaredField("mPopup");
            mpField.setAccessible(true);
            MenuPopupHelper mHelper = (MenuPopupHelper) mpField.get(this);
            mHelper.setForceShowIcon(true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
