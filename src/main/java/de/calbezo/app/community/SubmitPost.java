/*
 * Provides the shared post-submission form: title, description, an optional category spinner, a
 * submit button and a progress view. initViews wires the fields and restores a draft from
 * Preferences, and onPause saves it again. submit checks the title, the description and, for three
 * variants, the category. It then asks the subclass to fill its meta fields through
 * fillRequestBody. Finally it sends the post directly, or for guests in those variants gets an
 * e-mail first through submitWithAccount. sendPost creates the post and passes the parsed Post to
 * the subclass's onPostSent. The submitting flag, which subclasses share, blocks double
 * submission, and resetSubmitting clears it.
 */
package de.calbezo.app.community;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.octo.android.robospice.persistence.exception.SpiceException;

import app.resources.ResourceIds;
import app.resources.StringResources;

import de.calbezo.app.main.CategoryAdapter;
import de.calbezo.app.main.DealApp;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.bodies.MetaField;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.model.ApiEntity;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.request.CreatePostRequest;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.fragment.ScreenFragment;
import de.calbezo.core.ui.util.FieldTextWatcher;
import de.calbezo.core.ui.util.InputDialogs;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public abstract class SubmitPost extends ScreenFragment implements View.OnFocusChangeListener {

    private EditText titleField;
    private EditText descriptionField;
    private TextInputLayout descriptionLayout;
    /**
     * Whatever starts submit sets this to true, and every path that ends without a finished post
     * clears it through resetSubmitting.
     */
    protected boolean submitting;
    private Spinner categorySpinner;
    /**
     * Shared with the adapter. After loading, entry 0 is a placeholder with id 0, followed by the
     * flattened categories.
     */
    private final List<Category> categories = new ArrayList<>();
    private long savedCategoryId;
    private View progressView;

    private void initCategorySpinner(View root) {
        // Must be read before the adapter is created, because onCategoriesLoaded compares ids
        // against it.
        savedCategoryId = Preferences.getLong(getCategoryPrefKey());
        categorySpinner = root.findViewById(ResourceIds.sCategories);
        categorySpinner.setAdapter(new SubmitPostCategoryAdapter());
    }

    private void initFields(View root) {
        progressView = root.findViewById(ResourceIds.progress);
        descriptionLayout = root.findViewById(ResourceIds.tilDescription);
        titleField = root.findViewById(ResourceIds.etTitle);
        descriptionField = root.findViewById(ResourceIds.etDescription);
        titleField.addTextChangedListener(new FieldTextWatcher());
        descriptionField.addTextChangedListener(new FieldTextWatcher());
        descriptionField.setOnFocusChangeListener(this);
        // Puts the hints into their unfocused state from the start.
        onFocusChange(descriptionField, false);
        titleField.setText(Preferences.getString(getTitlePrefKey()));
        descriptionField.setText(Preferences.getString(getDescriptionPrefKey()));
        View submitButton = root.findViewById(ResourceIds.bSubmit);
        submitButton.setOnClickListener(view -> {
            if (!submitting) {
                submitting = true;
                submit();
            }
        });
        ((ViewGroup.MarginLayoutParams)submitButton.getLayoutParams()).bottomMargin += AppInfo.getNavigationBarHeight(getContext());
    }

    @Override
    public void savePreferences() {
        Preferences.putString(getTitlePrefKey(), getTrimmedText(titleField));
        Preferences.putString(getDescriptionPrefKey(), getTrimmedText(descriptionField));
        // Position -1 means nothing is selected. The placeholder at position 0 stores id 0, which
        // matches no category on the next load.
        if (categorySpinner != null && categorySpinner.getSelectedItemPosition() > -1) {
            Preferences.putLong(getCategoryPrefKey(), categories.get(categorySpinner.getSelectedItemPosition()).getId());
        }
        super.savePreferences();
    }

    @Override
    public void onPause() {
        // Keeps the draft, which initViews restores.
        savePreferences();
        super.onPause();
    }

    @Override
    protected int getMenuRes() {
        return -1;
    }

    protected void clearFields() {
        titleField.setText("");
        descriptionField.setText("");
        if (categorySpinner != null) {
            // Position 0 is the placeholder, so the form goes back to having no category chosen.
            categorySpinner.setSelection(0);
        }
    }

    protected int getCategoryPrefKey() {
        return StringResources.key_submit_category;
    }

    protected int getDescriptionPrefKey() {
        return StringResources.key_submit_description;
    }

    protected int getTitlePrefKey() {
        return StringResources.key_submit_title;
    }

    protected final void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    private class SubmitPostCategoryAdapter extends CategoryAdapter {

        private SubmitPostCategoryAdapter() {
            super(SubmitPost.this.getContext(), SubmitPost.this.categories, getCategoryType());
        }

        @Override
        public void onCategoriesLoaded(List<Category> categories) {
            // Flattens categories and their sub categories into one list
            List<Category> flatCategories = new ArrayList<Category>();
            // Counts positions in the flat list without the placeholder. For example, with parent
            // A, its children B and C, and then D, the positions are 0, 1, 2 and 3. If the saved
            // id is C's, the result is 2 and the spinner selects 3.
            int currentPosition = 0;
            // Stays -1 when the saved id is not found, and the +1 below then selects the
            // placeholder.
            int savedCategoryPosition = -1;
            for (Category category : categories) {
                flatCategories.add(category);
                if (category.getId() == savedCategoryId) {
                    savedCategoryPosition = currentPosition;
                }
                currentPosition++;
                for (Category subCategory : category.getChildren()) {
                    flatCategories.add(subCategory);
                    if (subCategory.getId() == savedCategoryId) {
                        savedCategoryPosition = currentPosition;
                    }
                    currentPosition++;
                }
            }
            SubmitPost.this.categories.clear();
            // The placeholder text turns into an error message when no categories came back.
            SubmitPost.this.categories.add(new Category(0,
                    AppInfo.getResources().getString(flatCategories.isEmpty() ? StringResources.app_error_categories : StringResources.select_category)));
            SubmitPost.this.categories.addAll(flatCategories);
            notifyDataSetChanged();
            // The first entry is the placeholder, so positions are shifted by one
            if (categorySpinner.getWidth() > 0) {
                categorySpinner.setSelection(savedCategoryPosition + 1);
            } else {
                final int finalPosition = savedCategoryPosition;
                new OneShotLayoutListener(categorySpinner) {
                    @Override
                    protected boolean shouldHandleLayout() {
                        return categorySpinner.getWidth() > 0;
                    }

                    @Override
                    protected void runOnLayout() {
                        categorySpinner.setSelection(finalPosition + 1);
                    }
                };
            }
            hideProgress();
        }

        @Override
        public void onLoadingFinished(boolean isSuccessful) {
            hideProgress();
        }
    }

    protected final void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    protected final void resetSubmitting() {
        submitting = false;
        hideProgress();
    }

    protected final void submit() {
        // Styles from an earlier attempt are reset before any field is checked again.
        applyTextStyles(new TextView[]{titleField, descriptionField});
        markRequiredFields();
        if (getTrimmedText(titleField).isEmpty()) {
            setTextStyle(titleField, StringResources.app_error_no_title);
            resetSubmitting();
            return;
        }
        if (getTrimmedText(descriptionField).isEmpty()) {
            setTextStyle(descriptionField, StringResources.app_error_no_description);
            resetSubmitting();
            return;
        }

        List<Long> activeCategories = null;
        if (App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MONSTER_DEALZ)) {
            activeCategories = new ArrayList<Long>();
            // The placeholder has id 0, so leaving it selected fails this check.
            ApiEntity category = (Category) categorySpinner.getSelectedItem();
            if (category.getId() < 1) {
                showMessageRes(StringResources.app_error_no_category);
                resetSubmitting();
                return;
            }
            activeCategories.add(category.getId());
        }

        List<MetaField> fields = new ArrayList<MetaField>();
        if (!fillRequestBody(fields)) {
            resetSubmitting();
            return;
        }
        // Logged-in users post without an e-mail. Guests need one only in the three variants.
        // Others post anonymously.
        if (AccountManager.isLoggedIn()) {
            sendPost(null, activeCategories, fields);
            return;
        }
        if (App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MONSTER_DEALZ)) {
            // The guard is released because submitWithAccount may wait on a dialog. That method
            // sets it again when it actually sends.
            resetSubmitting();
            submitWithAccount(activeCategories, fields);
        } else {
            sendPost(null, activeCategories, fields);
        }
    }

    protected abstract boolean fillRequestBody(List<MetaField> list);

    protected abstract String getCategoryType();

    protected abstract int getErrorResId();

    protected abstract int getHintResId();

    protected abstract String getPostType();

    protected abstract void markRequiredFields();

    protected abstract void onPostSent(Post post, Response response);

    @Override
    public void onFocusChange(View view, boolean isFocused) {
        // While focused, the floating label shows the description title and the field shows the
        // subclass hint.
        if (isFocused) {
            descriptionLayout.setHint(AppInfo.getResources().getString(StringResources.post_description));
            descriptionField.setHint(AppInfo.getResources().getString(getHintResId()));
        } else {
            // The label is cleared only after the short animation time, and only if the fragment
            // is still active by then.
            ScreenFragment.createMainHandler().postDelayed(new Runnable() {
                public void run() {
                    if (isActive()) {
                        descriptionLayout.setHint("");
                        descriptionField.setHint(AppInfo.getResources().getString(getHintResId()));
                    }
                }
            }, AppInfo.getResources().getInteger(android.R.integer.config_shortAnimTime));
        }
    }

    private void submitWithAccount(List<Long> activeCategories, List<MetaField> requestBody) {
        String email = AccountManager.getEmail();
        if (TextUtils.isEmpty(email) ) {
            if (isActive()) {
                // Guests have to enter an e-mail address before posting
                InputDialogs.showEmailInput(getActivity(), params -> {
                    // The entered address is stored and the user is updated before sending. The
                    // guard keeps a repeated confirm from sending twice.
                    AccountManager.setEmail(params[0]);
                    getToolbarActivity().dispatchEvent(AppEvent.UPDATE_USER);
                    if (!submitting) {
                        submitting = true;
                        sendPost(params[0], activeCategories, requestBody);
                    }
                    return null;
                });
            }
        } else {
            submitting = true;
            sendPost(email, activeCategories, requestBody);
        }
    }

    @Override
    protected void initViews(View view) {
        initFields(view);
        // For the CHINA_GADGETS variant the spinner is never created and stays null, which
        // savePreferences and clearFields allow for.
        if (App.isNot(App.CHINA_GADGETS)) {
            initCategorySpinner(view);
        }
    }

    private void sendPost(final String email, List<Long> activeCategories, List<MetaField> requestBody) {
        if (email != null) {
            // Added to the same list that fillRequestBody filled, so it goes out with the other
            // meta fields.
            requestBody.add(new MetaField("guest_email", email));
        }
        showProgress();
        Api.execute(new CreatePostRequest(getTrimmedText(titleField), getTrimmedText(descriptionField), getPostType(), requestBody, activeCategories), new Callback<Response>(DealApp.getContext(), getErrorResId()) {
            @Override
            public void onSuccess(Response response) {
                Post post = Api.convertBody(response, Post.class);
                if (post == null) {
                    // A response that cannot be parsed into a Post is treated as a failure, and
                    // the subclass is not told.
                    showFallbackMessage();
                    resetSubmitting();
                    return;
                }
                onPostSent(post, response);
            }

            @Override
            public void beforeFailure(SpiceException e) {
                if (email != null) {
                    // After a failed guest post the stored e-mail is cleared, so the next attempt
                    // asks for it again.
                    AccountManager.setEmail(null);
                }
                resetSubmitting();
            }
        });
    }

}
