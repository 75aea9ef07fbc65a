/*
 * Shows feed filter settings: a first action row, then rows that switch the keyword, editors'
 * choice and category filters on or off and set push for each, followed by top-level categories
 * the user can toggle. A shared Device object holds the server-side filter state. It is loaded
 * from FilterManager's cache on create and start, refreshed in onStart, and reloaded on
 * UPDATE_DEVICE events. Each user change edits that Device in place and then sends it through
 * updateDeviceFilter, which allows one request at a time. Whether each filter is on is kept in
 * Preferences, and header positions 1 to 3 map to both a preference key and a device setting name.
 */
package de.calbezo.app.posts;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.octo.android.robospice.persistence.exception.SpiceException;

import app.resources.ColorRes;
import app.resources.values.DrawableRes;
import app.resources.values.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringResources;

import de.calbezo.app.base.Screen;
import de.calbezo.app.settings.CategoryFilter;
import de.calbezo.app.settings.PushSettingsActivity;
import de.calbezo.core.api.App;
import de.calbezo.core.api.CategoryMapper;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.dao.DeviceCallbacks;
import de.calbezo.core.api.dao.FilterManager;
import de.calbezo.core.api.feedutil.CategoryCountFormatter;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.model.FilterRule;
import de.calbezo.core.api.model.Keyword;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.base.ToastUtils;
import de.calbezo.core.base.UserProperties;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;
import de.calbezo.core.ui.fragment.ScreenFragment;
import de.calbezo.core.ui.util.TextStyleHelper;
import de.calbezo.core.ui.util.MenuIconTinter;

import java.util.List;

public class FeedFilter extends CategoryFilter {

    /**
     * Header view types are negative; KEYWORDS is -11, so both stay apart from the -3 and -4 types
     * used for the first row.
     */
    public static final int VIEW_TYPE_FILTER = -10;
    public static final int VIEW_TYPE_KEYWORDS = VIEW_TYPE_FILTER - 1;

    /**
     * Local filter state that user actions edit before it is sent; while null, rows show push as
     * off, categories are hidden and filter actions are refused.
     */
    private Device device;
    /**
     * True while an updateDevice request is in flight; set and cleared only inside
     * updateDeviceFilter and its callback.
     */
    private boolean actionPending;

    @Override
    public void onStart() {
        super.onStart();

        // Cached device first, so rows can bind before the refresh below returns.
        device = FilterManager.getDevice();

        FilterManager.refreshDevice(getContext(), true, new FilterManager.DeviceCallback() {
            @Override
            public void onSuccess(Device device, boolean fromCache) {
                FeedFilter.this.device = device;
                // A cached result only replaces the field; the list and the top screen are redrawn
                // only for a result that did not come from the cache.
                if (!fromCache) {
                    refreshAdapter();
                    refreshScreen();
                }
            }

            @Override
            public void onError(SpiceException exception) {
                DeviceCallbacks.onDeviceCallback(this, exception);
            }
        });
    }

    /**
     * Asks the top screen to reload so the feed reflects the new filter; does nothing when there
     * is no top screen.
     */
    private void refreshScreen() {
        ScreenFragment screen = getTopScreen();
        if (screen != null) {
            screen.onRefresh();
        }
    }

    @Override
    protected int getHeaderCount() {
        // With DEAL_DOCTOR there are four header rows (position 0 plus filter rows 1 to 3);
        // otherwise three, so position 3 (categories) is not a header.
        return App.is(App.DEAL_DOCTOR) ? 4 : 3;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        device = FilterManager.getDevice();
    }

    @Override
    public String getTrackingName() {
        return null;
    }

    @Override
    protected String getCategoryKey() {
        return "category";
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_FEED_FILTER;
    }

    @Override
    protected int getHeaderType(int position) {
        if (position == 0) {
            // Position 0 is -3, the push settings button row, or -4 with DEAL_DOCTOR, which falls
            // to the superclass layout and holder in the default branches below.
            return App.is(App.DEAL_DOCTOR) ? -4 : -3;
        }

        String filter = filterPositionToSetting(position);
        // Only the keyword row gets its own type, because its layout adds a chip group and an
        // input field.
        return "keyword_filter_enabled".equals(filter) ? VIEW_TYPE_KEYWORDS : VIEW_TYPE_FILTER;
    }

    @Override
    protected int getLayoutId(int type) {
        switch (type) {
            case VIEW_TYPE_FILTER:
                return LayoutRes.item_filter;
            case VIEW_TYPE_KEYWORDS:
                return LayoutRes.item_filter_keywords;
            case -3:
                return LayoutRes.item_action_button;
            default:
                // Without DEAL_DOCTOR, unknown types get layout id 0.
                return App.is(App.DEAL_DOCTOR) ? super.getLayoutId(type) : 0;
        }
    }

    @Override
    protected RecyclerScreenFragment<Category>.ItemViewHolder createViewHolder(View view, int type) {
        switch (type) {
            case VIEW_TYPE_FILTER:
                return new FilterViewHolder(view);
            case VIEW_TYPE_KEYWORDS:
                return new KeywordViewHolder(view);
            case -3:
                return new PushSettingsViewHolder(view);
            default:
                return super.createViewHolder(view, type);
        }
    }

    /**
     * This and the two mappings below must agree: position 3 gives key_feed_categories_enabled and
     * "term_filter_enabled", and that key maps back to 3. Any position outside 1 to 3 throws.
     */
    private int keyForPosition(int position) {
        switch (position) {
            case 1: return StringResources.key_feed_keywords_enabled;
            case 2: return StringResources.key_feed_editors_choice_enabled;
            case 3: return StringResources.key_feed_categories_enabled;
            default: throw new IllegalStateException("Invalid filter position " + position);
        }
    }

    private String filterPositionToSetting(int position) {
        switch (position) {
            case 1: return "keyword_filter_enabled";
            case 2: return "manual_push_enabled";
            case 3: return "term_filter_enabled";
            default: throw new IllegalStateException("Invalid filter position " + position);
        }
    }

    private int filterKeyToPosition(int key) {
        if (key == StringResources.key_feed_keywords_enabled) {
            return 1;
        } else if (key == StringResources.key_feed_editors_choice_enabled) {
            return 2;
        } else if (key == StringResources.key_feed_categories_enabled) {
            return 3;
        } else {
            throw new IllegalStateException("Invalid filter key " + key);
        }
    }

    @Override
    protected boolean isTopLevelOnly() {
        return true;
    }

    @Override
    protected boolean isAllowed(Category category) {
        // A category is listed only when the device knows a term with its id.
        return device != null && device.getTermsById() != null && device.getTermsById().get(category.getId()) != null;
    }

    @Override
    protected void onItemClick(View view, final int position) {
        final Category category = getItems().get(position);
        // toggleCategory edits the device and returns the new state; with no device nothing is
        // toggled, and the request below is refused because device is null.
        final boolean enabled = device != null && device.toggleCategory(category);
        int adapterPosition = toAdapterPosition(position);
        final Action action = enabled ? Action.FILTER_ENABLE : Action.FILTER_DISABLE;
        // The details text is "type - id - title" of the category.
        runFilterActionAt(adapterPosition, action, category.getType() + " - " + category.getId() + " - " + category.getTitle(), () -> {
            if (enabled && !device.getTerms().isEmpty()) {
                // When first category is added, enable category filter
                Preferences.putBoolean(StringResources.key_feed_categories_enabled, true);
            } else if (device.getTerms().isEmpty()) {
                // When last category is removed, disable category filter
                Preferences.putBoolean(StringResources.key_feed_categories_enabled, false);
            }
            // RecyclerView throws if notified while it computes layout, so the notify calls are
            // skipped then.
            if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
                // Update card header for checkbox status
                getAdapter().notifyItemChanged(filterKeyToPosition(StringResources.key_feed_categories_enabled));
                // Update changed item and its children
                if (getPagingItemCount().contains(category.getId())) {
                    getAdapter().notifyItemRangeChanged(toAdapterPosition(position),
                            category.getChildren().size() + 1);
                } else {
                    getAdapter().notifyItemChanged(toAdapterPosition(position));
                }
            }
            refreshScreen();
        });
    }

    @Override
    protected synchronized void handleEvent(AppEvent event, Intent args) {
        // Only UPDATE_DEVICE is handled: the cached device is taken again and everything is
        // redrawn.
        if (event == AppEvent.UPDATE_DEVICE) {
            device = FilterManager.getDevice();
            refreshAdapter();
            refreshScreen();
        }
    }

    @Override
    public synchronized void setItems(List<Category> categories) {
        // Items are taken only with DEAL_DOCTOR; otherwise the call changes nothing. A null or
        // empty list is replaced by ContentDao's category tree.
        if (App.is(App.DEAL_DOCTOR)) {
            if (categories == null || categories.isEmpty()) {
                super.setItems(ContentDao.getCategoryTree());
            } else {
                super.setItems(categories);
            }
        }
    }

    private boolean runFilterAction(Action action, String details, Runnable onSuccess) {
        // Position -1 means no single row is redrawn when the request ends.
        return runFilterActionAt(-1, action, details, onSuccess);
    }

    private boolean runFilterActionAt(final int position, Action action, String details, Runnable onSuccess) {
        return updateDeviceFilter(position, action, details, null, onSuccess);
    }

    /**
     * Returns false without sending when a request is already pending or no device is loaded;
     * callers use the result to undo the local edit they made. A null globalPush means no global
     * push message is shown.
     */
    private synchronized boolean updateDeviceFilter(final int position, final Action action, final String details,
                                                    final Boolean globalPush, final Runnable onSuccess) {
        if (actionPending || device == null) {
            return false;
        }
        // Any accepted filter action marks the feed as learned.
        Preferences.putBoolean(StringResources.key_app_learned_feed, true);

        actionPending = true;
        FilterManager.updateDevice(getContext(), device, new FilterManager.DeviceCallback() {
            @Override
            public void onSuccess(Device device, boolean fromCache) {
                // On success the device returned by the server replaces the local one before
                // tracking, onSuccess and the screen refresh run; actionPending is still true
                // while onSuccess runs.
                FeedFilter.this.device = device;
                action.track(details);
                if (onSuccess != null) onSuccess.run();
                showGlobalPushResult(globalPush);
                CategoryCountFormatter.updateUserProperties(device);
                refreshScreen();
                finish();
            }

            @Override
            public void onError(SpiceException ex) {
                // On error the local edits are dropped by taking FilterManager's device again.
                device = FilterManager.getDevice();
                finish();
            }

            // Clears the pending flag and redraws the row that started the action, if one was
            // given.
            private void finish() {
                actionPending = false;
                if (position > -1 && getAdapter() != null && !getRecyclerView().isComputingLayout()) {
                    getAdapter().notifyItemChanged(position);
                }
            }
        });
        return true;
    }

    private void showGlobalPushResult(Boolean globalPush) {
        // Tracks and reports the global push change only when onClick changed it.
        if (globalPush != null) {
            Action.SETTINGS_PUSH.track(String.valueOf(globalPush));
            showMessageRes(globalPush
                    ? StringResources.success_push_globally_enabled : StringResources.success_push_globally_disabled);
        }
    }

    /**
     * Action row that opens push settings; the click goes to lActionParent when the layout has it,
     * otherwise to the button.
     */
    private class PushSettingsViewHolder extends RecyclerScreenFragment<Category>.BlankViewHolder {

        private PushSettingsViewHolder(View view) {
            super(view);
            TextView action = view.findViewById(ResourceIds.bAction);
            action.setText(StringResources.menu_push_settings);
            View parent = view.findViewById(ResourceIds.lActionParent);
            if (parent != null) {
                parent.setOnClickListener(this);
                parent.setContentDescription(getString(StringResources.menu_push_settings));
            } else {
                action.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            startActivity(createIntent(PushSettingsActivity.class));
        }
    }

    /**
     * Filter row for keywords: keeps the switch and push icon of FilterViewHolder and adds keyword
     * chips and an input field.
     */
    private class KeywordViewHolder extends FilterViewHolder implements TextView.OnEditorActionListener {
        private final ChipGroup keywordChips;
        private final EditText keywordInput;
        private final View addButton;

        private KeywordViewHolder(View view) {
            super(view);

            keywordChips = view.findViewById(ResourceIds.cgKeywords);
            keywordInput = view.findViewById(ResourceIds.etKeyword);
            keywordInput.setOnEditorActionListener(this);
            addButton = view.findViewById(ResourceIds.bAdd);
            addButton.setOnClickListener(v -> {
                AppInfo.hideKeyboard(getActivity());
                String keyword = getTrimmedText(keywordInput);
                // The keyword must be at least 2 characters after trimming; shorter input shows an
                // error on the field and sends nothing.
                if (keyword.length() >= 2) {
                    if (device != null) {
                        addKeyword(device, keyword);
                    }
                } else {
                    TextStyleHelper.setTextStyle(keywordInput, StringResources.app_error_keyword_too_short);
                }
            });

            ToastUtils.enableToastOnLongClick(addButton);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            // Chips are rebuilt from the device keywords on each bind, so chip index equals
            // keyword list index, which the close handler relies on.
            keywordChips.removeAllViews();
            if (device != null && device.getKeywords() != null) {
                for (Keyword keyword : device.getKeywords()) {
                    keywordChips.addView(createKeywordChip(keyword.getKeyword()));
                }
            }
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Any editor action, such as the keyboard's done key, acts like pressing add.
            addButton.performClick();
            return true;
        }

        private void addKeyword(final Device device, final String keyword) {
            // Count taken before adding, so updateKeywordsEnabled can tell that the first keyword
            // went in.
            int keywordCount = device.getKeywords() != null ? device.getKeywords().size(): 0;
            if (device.hasKeyword(keyword)) {
                TextStyleHelper.setTextStyle(keywordInput, StringResources.app_error_keyword_already_exists);
            } else {
                // Added locally first because the request sends the device as it stands.
                device.addKeyword(keyword);
                // The input is cleared only when the request was actually started; else the keyword
                // is taken out again.
                if (runFilterAction(Action.FILTER_ENABLE, "keyword_filter_enabled - " +
                        keyword, () -> {
                    // After success the chip is inserted at the keyword's index in this device's
                    // list; if the keyword is not found, an unexpected-error message is shown.
                    for (int i = 0; i < device.getKeywords().size(); i++) {
                        if (device.getKeywords().get(i).getKeyword().equals(keyword)) {
                            keywordChips.addView(createKeywordChip(keyword), i);
                            updateKeywordsEnabled(keywordCount, device.getKeywords().size());
                            return;
                        }
                    }
                    showMessageRes(StringResources.app_error_unexpected);
                })) {
                    keywordInput.setText(null);
                } else {
                    device.getKeywords().remove(device.getKeywords().size() - 1);
                }
            }
        }

        /**
         * Switches the keyword filter automatically: off when the count drops to 0, on when it
         * rises from 0. Example: preference false, oldCount 0, newCount 1 gives true; preference
         * true and newCount 2 keeps true.
         */
        private void updateKeywordsEnabled(int oldCount, int newCount) {
            boolean wasEnabled = Preferences.getBoolean(StringResources.key_feed_keywords_enabled, false);
            boolean enabled = wasEnabled;
            if (enabled && newCount == 0) {
                enabled = false;
            } else if (!enabled && oldCount == 0 && newCount > 0) {
                enabled = true;
            }

            if (enabled != wasEnabled) {
                Preferences.putBoolean(StringResources.key_feed_keywords_enabled, enabled);
                // The device setting follows only while push is on for the device; this change is
                // not sent here by itself.
                if (device != null && device.isPushEnabled()) {
                    device.setSetting("keyword_filter_enabled", enabled);
                }
                // Redraws keyword header row 1 so its switch shows the new state.
                if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
                    getAdapter().notifyItemChanged(filterKeyToPosition(StringResources.key_feed_keywords_enabled));
                }
            }
            refreshScreen();
        }

        private View createKeywordChip(String keyword) {
            View view = getLayoutInflater().inflate(LayoutRes.item_keyword_filter, keywordChips, false);
            final Chip chip = view.findViewById(ResourceIds.chKeyword);
            chip.setText(keyword);
            chip.setOnCloseIconClickListener(v -> {
                // The chip's place in the group gives the keyword index; a chip past the end of
                // the list is only removed from the view.
                int keywordCount = device.getKeywords().size();
                int index = keywordChips.indexOfChild(chip);
                if (device != null && device.getKeywords() != null && index < device.getKeywords().size()) {
                    Keyword removedKeyword = device.getKeywords().remove(index);
                    String removed = removedKeyword.getKeyword();
                    if (!runFilterAction(Action.FILTER_DISABLE, "keyword_filter_enabled - " + removed,
                            () -> keywordChips.removeView(chip))) {
                        device.getKeywords().add(index, removedKeyword);
                    }
                } else {
                    keywordChips.removeViewAt(index);
                }
                // Runs right away with the local count, before the request has finished.
                updateKeywordsEnabled(keywordCount, device.getKeywords().size());
            });

            ToastUtils.enableToastOnLongClick(chip);
            return chip;
        }
    }

    /**
     * Filter row with an on/off switch stored in Preferences and a push icon that toggles this
     * filter's push setting on the device.
     */
    private class FilterViewHolder extends RecyclerScreenFragment<Category>.BlankViewHolder {
        private final CompoundButton filterSwitch;
        private final ImageView pushIcon;
        private final TextView descriptionView;
        /**
         * Push state as shown at the last bind; onClick compares it with the device to detect a
         * click that is already being handled.
         */
        private boolean pushEnabled;

        private FilterViewHolder(View view) {
            super(view);
            filterSwitch = view.findViewById(ResourceIds.sFilter);
            pushIcon = view.findViewById(ResourceIds.bPush);
            descriptionView = view.findViewById(ResourceIds.tvDescription);

            filterSwitch.setOnCheckedChangeListener((buttonView, checked) -> {
                // Listener calls made while the row has no height, such as setChecked during the
                // first bind, write no preference.
                if (filterSwitch.getHeight() > 0) { // Only react once the switch has been laid out
                    Preferences.putBoolean(keyForPosition(getPosition()), checked);
                    refreshScreen();

                    // The feed mode user property is set when the filter is turned on or push is
                    // off; the category row reports it only with DEAL_DOCTOR.
                    if (checked || !pushEnabled) {
                        int position = getPosition();
                        String value = String.valueOf(UserProperties.getMyFeedModeValue(checked, pushEnabled));
                        switch (position) {
                            case 1:
                                Action.setUserProperty("myfeed_keyword_mode", value);
                                break;
                            case 2:
                                Action.setUserProperty("myfeed_editorchoice_mode", value);
                                break;
                            case 3:
                                if (App.is(App.DEAL_DOCTOR)) {
                                    Action.setUserProperty("myfeed_category_mode", value);
                                }
                                break;
                        }
                    }
                }
                // Runs even when the height check fails: turning the filter off while push is on
                // sends a click to the push icon, which turns push off through onClick.
                if (!checked && pushEnabled) {
                    pushIcon.performClick(); // Disable push when filter is disabled
                }
            });
            pushIcon.setOnClickListener(this);

            ToastUtils.enableToastOnLongClick(pushIcon);
        }

        @Override
        public void onBind(int position) {
            int key = keyForPosition(position);
            String setting = filterPositionToSetting(position);
            descriptionView.setText(descriptionForSetting(setting));
            // When no preference is stored, the switch default comes from CategoryMapper for that
            // key.
            filterSwitch.setChecked(Preferences.getBoolean(key, CategoryMapper.isEditorsChoiceEnabled(key)));

            // Push shows as on only if the device exists and its setting, with CategoryMapper's
            // default, is true.
            pushEnabled = device != null && device.getSetting(setting, CategoryMapper.isManualPushEnabled(setting));
            pushIcon.setImageResource(pushEnabled
                    ? DrawableRes.ic_notifications_active_24dp : DrawableRes.ic_notifications_off_24dp);
            MenuIconTinter.setImageViewTint(pushIcon, pushEnabled ? ColorRes.accent : ColorRes.gray);
            filterSwitch.setText(titleForSetting(setting));
        }

        @Override
        public void onClick(View view) {
            final int position = getPosition();
            final String setting = filterPositionToSetting(position);
            if (device != null) {
                // After the first click the device setting differs from pushEnabled until the row
                // is bound again, so a second quick click does nothing.
                if (device.getSetting(setting, CategoryMapper.isManualPushEnabled(setting)) == pushEnabled) {
                    final boolean enabled = !pushEnabled;
                    device.setSetting(setting, enabled);

                    // Counts the push filters still on after the change, across the three filter
                    // setting types.
                    int activeSettings = 0;
                    Boolean globalPush = null;
                    for (FilterRule rule : device.getSettings()) {
                        if (rule.isEnabled() && (
                                rule.getType().equals("manual_push_enabled")
                                        || rule.getType().equals("term_filter_enabled")
                                        || rule.getType().equals("keyword_filter_enabled"))) {
                            activeSettings++;
                        }
                    }
                    // Global push follows when the first filter enables push or the last one
                    // disables it. Example: only keyword push on and the user turns it off, so
                    // activeSettings is 0 and device push true, giving globalPush false.
                    if (enabled != device.isPushEnabled() && (enabled || activeSettings == 0)) {
                        // Update global device settings when push settings are disabled
                        // or when first push filter setting is enabled
                        globalPush = enabled;
                        device.setPushEnabled(enabled);
                    }
                    updateDeviceFilter(position,
                            enabled ? Action.PUSH_ENABLE : Action.PUSH_DISABLE, setting, globalPush, () -> {
                        String feature = getString(enabled
                                ? StringResources.success_push_enabled_for : StringResources.success_push_disabled_for,
                                getString(titleForSetting(setting)));
                        showMessage(feature);
                        if (enabled) {
                            // Enable filter after push is enabled
                            Preferences.putBoolean(keyForPosition(position), true);
                            if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
                                getAdapter().notifyItemChanged(position);
                            }
                            refreshScreen();
                        }
                    });
                }
            }

        }

        /**
         * Maps a setting name to its title text; unknown names throw.
         */
        private int titleForSetting(String setting) {
            switch (setting) {
                case "term_filter_enabled": return StringResources.filter_categories;
                case "keyword_filter_enabled": return StringResources.filter_keywords;
                case "manual_push_enabled": return StringResources.filter_editors_choice;
                default: throw new IllegalStateException("Invalid setting value " + setting);
            }
        }

        /**
         * Maps a setting name to its description text; unknown names throw.
         */
        private int descriptionForSetting(String setting) {
            switch (setting) {
                case "term_filter_enabled": return StringResources.filter_description_categories;
                case "keyword_filter_enabled": return StringResources.filter_description_keywords;
                case "manual_push_enabled": return StringResources.filter_description_editors_choice;
                default: throw new IllegalStateException("Invalid setting value " + setting);
            }
        }
    }
}
