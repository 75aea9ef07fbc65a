/*
 * Appcompat SearchView that, at construction, restyles its inner auto-complete text field and
 * keeps it for subclasses through getAutoComplete.
 */
package de.calbezo.core.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.R;

import app.res.ResourceIds2;

import de.calbezo.core.ui.util.TypefaceHelper;

public class SearchView extends androidx.appcompat.widget.SearchView {

    private SearchAutoComplete autoCompleteView;

    public SearchView(Context context) {
        super(context);
        setupAutoComplete();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAutoComplete();
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupAutoComplete();
    }

    protected final SearchAutoComplete getAutoComplete() {
        return autoCompleteView;
    }

    @SuppressLint("PrivateResource")
    protected void setupAutoComplete() {
        // The field is looked up by ResourceIds2.search_src_text. Its parent's background is
        // cleared, and the field itself gets the appcompat search text field drawable.
        autoCompleteView = findViewById(ResourceIds2.search_src_text);
        ((View) getAutoComplete().getParent()).setBackgroundResource(0);
        getAutoComplete().setBackgroundResource(R.drawable.abc_textfield_search_material);
        TypefaceHelper.applyAccentStyle(getAutoComplete(), 0);
        // A threshold of 1 starts suggestions after a single typed character.
        getAutoComplete().setThreshold(1);
    }

    public void setText(String query) {
        autoCompleteView.setText(query);
        // Moves the cursor to the end of the new text. query must not be null, since its length is
        // read.
        autoCompleteView.setSelection(query.length());
    }

}
