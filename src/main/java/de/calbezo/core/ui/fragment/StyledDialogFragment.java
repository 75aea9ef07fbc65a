package de.calbezo.core.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;

public abstract class StyledDialogFragment extends BaseDialogFragment {

    @Override
    public Dialog n(Bundle savedInstanceState) {
        // Builds a plain Dialog with x0() instead of calling super, so dialogCreated stays false
        // and a() inflates the layout.
        b(1, 0);
        return new Dialog(s(), x0());
    }

    @Override
    protected int getTitleRes() {
        return 0;
    }
}
