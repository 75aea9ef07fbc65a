/*
 * A DialogPreference that applies the app fonts to its row view when the row is created, and to
 * its dialog each time the dialog is shown. The constructors only pass their arguments through.
 */
package de.calbezo.core.ui.preference;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import de.calbezo.core.ui.util.TypefaceHelper;

public class ThemedDialogPreference extends DialogPreference {
    /**
     * The one-argument DialogPreference constructor exists only from Lollipop on.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public ThemedDialogPreference(final Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(final ViewGroup parent) {
        final View root = super.onCreateView(parent);
        TypefaceHelper.applyPreferenceFonts(root, isTinted());

        return root;
    }

    /**
     * Hook for subclasses. Returning true passes the tinted flag to the font helper.
     */
    protected boolean isTinted() {return false;}

    @Override
    protected void showDialog(final Bundle state) {
        super.showDialog(state);
        // Fonts are applied after super.showDialog because the dialog exists only after that call,
        // and an AlertDialog builds its button views when shown. The cast relies on the framework
        // building the dialog with AlertDialog.Builder.
        TypefaceHelper.applyDialogFonts((AlertDialog) getDialog());
    }

    public ThemedDialogPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemedDialogPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ThemedDialogPreference(final Context context, final AttributeSet attrs, final int defStyle,
                                  final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }
}
