// Stand-in for com.aurelhubert:ahbottomnavigation (AHBottomNavigation; no Maven registry serves the library).
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom bar of equal-width tabs (icon above title, optional notification text). A tap asks the
 * listener whether the tab may be selected, then selects it and reports the selection.
 */
public class AHBottomNavigation extends LinearLayout {

    /** Tab selection callbacks. */
    public interface OnTabSelectedListener {
        /** The tab at position was selected; wasSelected is true when it already was. */
        void onTabSelected(int position, boolean wasSelected);

        /** Asked before a tap selects the tab; false leaves the selection unchanged. */
        boolean shouldSelectTab(int position, boolean wasSelected);
    }

    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final List<TextView> views = new ArrayList<>();
    private final List<String> notifications = new ArrayList<>();
    private OnTabSelectedListener listener;
    private int currentItem = 0;
    private int defaultBackgroundColor = Color.WHITE;
    private int accentColor = 0xFF3F51B5;
    private int inactiveColor = 0xFF747474;
    private int notificationBackgroundColor = Color.RED;
    private boolean colored;
    private boolean forceTitlesDisplay;

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItem(AHBottomNavigationItem item) {
        final int position = items.size();
        items.add(item);
        notifications.add("");
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setOnClickListener(v -> tapTab(position));
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        views.add(view);
        updateItems();
    }

    private void tapTab(int position) {
        boolean wasSelected = position == currentItem;
        if (listener != null && !listener.shouldSelectTab(position, wasSelected)) {
            return;
        }
        setCurrentItem(position, true);
    }

    public void setCurrentItem(int position, boolean useCallback) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        boolean wasSelected = position == currentItem;
        currentItem = position;
        updateItems();
        if (useCallback && listener != null) {
            listener.onTabSelected(position, wasSelected);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public View getViewAtPosition(int position) {
        return position >= 0 && position < views.size() ? views.get(position) : null;
    }

    public void setNotification(String title, int itemPosition) {
        if (itemPosition >= 0 && itemPosition < notifications.size()) {
            notifications.set(itemPosition, title == null ? "" : title);
            updateItems();
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /** Shows the bar again after hideBottomNavigation. */
    public void restoreBottomNavigation() {
        setTranslationY(0);
    }

    /** Slides the bar out below its bottom edge. */
    public void hideBottomNavigation() {
        // The stub moves the bar at once, while AHBottomNavigation's hideBottomNavigation()
        // animates the slide by default. restoreBottomNavigation likewise jumps straight back
        // here.
        setTranslationY(getHeight());
    }

    /**
     * The stub ignores this call. In AHBottomNavigation it turns on hiding and showing the bar as
     * the content scrolls inside a CoordinatorLayout.
     */
    public void setBehaviorTranslationEnabled(boolean enabled) {
    }

    public void setForceTitlesDisplay(boolean forceTitlesDisplay) {
        this.forceTitlesDisplay = forceTitlesDisplay;
        updateItems();
    }

    public void setColored(boolean colored) {
        this.colored = colored;
        updateItems();
    }

    public void setNotificationBackgroundColorResource(int colorRes) {
        notificationBackgroundColor = ContextCompat.getColor(getContext(), colorRes);
        updateItems();
    }

    public void setDefaultBackgroundColor(int color) {
        defaultBackgroundColor = color;
        updateItems();
    }

    public void setAccentColor(int color) {
        accentColor = color;
        updateItems();
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        updateItems();
    }

    private void updateItems() {
        // Coloured bars take the selected item's colour as background and draw text in white.
        setBackgroundColor(colored && currentItem < items.size()
                ? ContextCompat.getColor(getContext(), items.get(currentItem).colorRes) : defaultBackgroundColor);
        for (int i = 0; i < views.size(); i++) {
            AHBottomNavigationItem item = items.get(i);
            TextView view = views.get(i);
            boolean selected = i == currentItem;
            int color = colored ? (selected ? Color.WHITE : 0xB3FFFFFF) : selected ? accentColor : inactiveColor;
            // The stub hides unselected titles whatever the item count, whereas the library shows
            // every title when the bar has exactly three items.
            String title = forceTitlesDisplay || selected ? getContext().getString(item.titleRes) : "";
            SpannableStringBuilder text = new SpannableStringBuilder(title);
            if (!TextUtils.isEmpty(notifications.get(i))) {
                // The notification is drawn as a coloured badge after the title.
                int start = text.length() + 1;
                // The library shows the notification in its own badge view rather than as text
                // appended to the title.
                text.append(" ").append(notifications.get(i)).append(" ");
                text.setSpan(new BackgroundColorSpan(notificationBackgroundColor), start, text.length(), 0);
            }
            view.setText(text);
            view.setTextColor(color);
            Drawable icon = ContextCompat.getDrawable(getContext(), item.drawableRes);
            if (icon != null) {
                icon = icon.mutate();
                icon.setTint(color);
            }
            view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            view.setSelected(selected);
        }
    }
}
