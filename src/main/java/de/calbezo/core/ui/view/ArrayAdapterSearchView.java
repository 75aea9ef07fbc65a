/*
 * SearchView whose suggestions come from an ArrayAdapter set on its inner auto-complete field
 * rather than from a cursor adapter.
 */
package de.calbezo.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.cursoradapter.widget.CursorAdapter;

public class ArrayAdapterSearchView extends SearchView {

    /**
     * Cursor suggestion adapters are dropped, so only the ArrayAdapter from setAdapter supplies
     * suggestions.
     */
    @Override
    public final void setSuggestionsAdapter(CursorAdapter adapter) {
        // ignore
    }

    public final void setAdapter(ArrayAdapter<?> adapter) {
        getAutoComplete().setAdapter(adapter);
        // Notifying after attaching makes the field refresh from the adapter's current contents.
        adapter.notifyDataSetChanged();
    }

    public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Clicks come from items in the auto-complete dropdown.
        getAutoComplete().setOnItemClickListener(listener);
    }

    public ArrayAdapterSearchView(Context context) {
        super(context);
    }

    public ArrayAdapterSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrayAdapterSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
