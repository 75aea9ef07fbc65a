package de.calbezo.core.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;

public abstract class StyledDialogFragment extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a plain Dialog with getTheme() instead of calling super, so dialogCreated stays
        // false and onCreateView() inflates the layout.
        setStyle(STYLE_NO_TITLE, 0);
        return new Dialog(getActivity(), getTheme());
    }

    @Override
    protected int getTitleRes() {
        return 0;
    }
}
