/*
 * Contract for views that accept a title string resource and a click listener.
 */
package de.calbezo.core.ui.view;

import android.view.View;

public interface ActionButton {
    void setTitleResource(int titleResource);
    void setOnClickListener(View.OnClickListener listener);
}
