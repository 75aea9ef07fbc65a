/*
 * Implements TextWatcher with three empty callbacks, so attaching it to a field changes nothing
 * about how text or errors behave; the error reset it relies on happens inside TextView.
 */
package de.calbezo.core.ui.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches a required input field while the user types. The field error shown by
 * TextStyleHelper.setTextStyle is a TextView error, which the TextView itself resets on the next
 * text change, so no further work is needed per keystroke.
 */
public class FieldTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
