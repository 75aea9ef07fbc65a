/*
 * Runs the deal-submission form on top of SubmitPost, adding a link, an image and, for three app
 * variants, two prices and an expiration date. initViews finds these views, restores the saved
 * draft from Preferences and wires their listeners, and savePreferences writes the draft back.
 * When submit runs in SubmitPost, fillRequestBody checks these inputs and adds them as meta
 * fields. After the post is created, onPostSent either finishes the screen or uploads the image in
 * a second request that carries the new post id. imageUri and expirationDate hold the draft state
 * that these steps share, and clearFields resets both.
 */
package de.calbezo.app.community;

import android.app.DatePickerDialog;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;

import app.resources.values.DimenResources;
import app.resources.values.DrawableResources;
import app.resources.values.LayoutResources;
import app.resources.values.MenuResources;
import app.resources.ResourceIds;
import app.resources.StringResources;

import de.calbezo.app.base.Screen;
import de.calbezo.app.main.DealApp;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.bodies.MetaField;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.request.PostImageUploadRequest;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.DateFormatter;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.base.ImageProvider;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.base.ToastUtils;
import de.calbezo.core.ui.util.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit.client.Response;

public class SubmitDeal extends SubmitPost {

    /**
     * Default text of the link field when no draft link is saved, and the value clearFields puts
     * back.
     */
    private static final String URL_PREFIX = "http://www.";

    private ImageView imageView;
    private Uri imageUri;
    private View removeImageView;

    private EditText urlField;
    private EditText priceField;
    private EditText priceComparisonField;
    private View expirationDateLabel;
    private View expirationDateLayout;
    private EditText expirationDateField;
    private CheckBox expirationDateCheckBox;

    /**
     * Null means the deal has no expiration date. A non-null value drives the checkbox and the
     * date views, and it is stored as epoch millis, with 0 meaning none.
     */
    private Calendar expirationDate;

    @Override
    protected int getLayoutRes() {
        return LayoutResources.fragment_submit_deal;
    }

    @Override
    protected int getMenuRes() {
        return MenuResources.submit_deal;
    }

    @Override
    public void savePreferences() {
        // Stored as a string or null; initDealFields reads it back through AppUtils.parseUri.
        Preferences.putString(StringResources.key_submit_image, imageUri != null ? imageUri.toString() : null);
        // The views exist only after initViews, and the price and expiration views only for three
        // variants, so each write first checks that its view is there.
        if (urlField != null) {
            Preferences.putString(StringResources.key_submit_url, getTrimmedText(urlField));
        }
        if (priceField != null) {
            Preferences.putString(StringResources.key_submit_price, getTrimmedText(priceField));
        }
        if (priceComparisonField != null) {
            Preferences.putString(StringResources.key_submit_price_comparison, getTrimmedText(priceComparisonField));
        }
        if (expirationDateField != null) {
            // 0 marks an unset date, because setupExpirationListeners restores a date only when
            // the stored value is greater than 0.
            Preferences.putLong(StringResources.key_submit_expiration_date,
                    expirationDate != null ? expirationDate.getTimeInMillis() : 0L);
        }
        super.savePreferences();
    }

    @Override
    protected void clearFields() {
        super.clearFields();
        imageUri = null;
        // Not null-checked, so this requires initViews to have run; the link field is found for
        // every variant.
        urlField.setText(URL_PREFIX);
        if (priceField != null) {
            priceField.setText("");
        }
        if (priceComparisonField != null) {
            priceComparisonField.setText("");
        }
        expirationDate = null;
        // Hides the date text and shows the label again; it does nothing when the expiration views
        // were never found.
        updateExpirationViews();
    }

    @Override
    public void updateTitle() {
        super.updateTitle();
        getToolbar().setTitle(StringResources.deal_submit);
    }

    @Override
    protected int getHintResId() {
        return StringResources.deal_hint;
    }


    /**
     * Must run after initDealFields, which loads imageUri from preferences or the text argument. A
     * restored image is shown here through onImageReceived.
     */
    public void initImageViews(View view) {
        imageView = view.findViewById(ResourceIds.ivImage);
        View selectImageButton = view.findViewById(ResourceIds.bSelectImage);
        ToastUtils.enableToastOnLongClick(selectImageButton);
        // Both the button and the preview image start image selection the same way.
        selectImageButton.setOnClickListener(v -> registerImageProvider());
        imageView.setOnClickListener(view12 -> registerImageProvider());
        removeImageView = view.findViewById(ResourceIds.bRemoveImage);
        ToastUtils.enableToastOnLongClick(removeImageView);
        // imageUri is cleared before updateImagePreview so the preview drops back to the
        // placeholder height and the remove button is hidden. Then the default thumbnail replaces
        // the old image.
        removeImageView.setOnClickListener(v -> {
            imageUri = null;
            updateImagePreview();
            imageView.setImageResource(DrawableResources.default_thumb);
        });
        if (imageUri != null) {
            onImageReceived(imageUri);
        }
    }

    @Override
    protected String getPostType() {
        // Sent as the post type of the CreatePostRequest built in SubmitPost.sendPost.
        return App.is(App.CHINA_GADGETS) ? "usergadget" : "userdeal";
    }

    @Override
    protected int getErrorResId() {
        return StringResources.app_error_deal_submit;
    }

    @Override
    protected void markRequiredFields() {
        // Only the link is marked here, because submit already styles the title and description
        // itself.
        applyTextStyles(new TextView[]{urlField});
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The preview's maximum height comes from the screen height, which changes on rotation, so
        // it is worked out again. imageView can still be null if the views are not built yet.
        if (imageUri != null && imageView != null) {
            updateImagePreview();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceIds.action_submit_deal) {
            // Uses the same guard as the submit button in SubmitPost, so a toolbar tap during a
            // running submit is consumed and ignored.
            if (!submitting) {
                submitting = true;
                submit();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Screen getScreen() {
        return Screen.SUBMIT_DEAL;
    }

    /**
     * initDealFields must run first: setupExpirationListeners uses the views it finds, and
     * initImageViews uses the imageUri it loads.
     */
    @Override
    protected void initViews(View view) {
        super.initViews(view);
        initDealFields(view);
        if (App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MONSTER_DEALZ)) {
            setupExpirationListeners();
        }
        initImageViews(view);
    }

    private void initDealFields(View root) {
        urlField = root.findViewById(ResourceIds.etUrl);
        // Outside these variants the price and expiration views stay null. The null checks in
        // savePreferences, clearFields, updateExpirationViews and fillRequestBody depend on this.
        if (App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MONSTER_DEALZ)) {
            priceField = root.findViewById(ResourceIds.etPrice);
            // The watcher is attached before the saved text is set, so restored prices are
            // normalised too.
            priceField.addTextChangedListener(new PriceTextWatcher(priceField));
            priceField.setText(Preferences.getString(StringResources.key_submit_price));

            priceComparisonField = root.findViewById(ResourceIds.etPriceComparison);
            priceComparisonField.addTextChangedListener(new PriceTextWatcher(priceComparisonField));
            priceComparisonField.setText(Preferences.getString(StringResources.key_submit_price_comparison));

            expirationDateLabel = root.findViewById(ResourceIds.tvExpirationDate);
            expirationDateLayout = root.findViewById(ResourceIds.tilExpirationDate);
            expirationDateField = root.findViewById(ResourceIds.etExpirationDate);
            expirationDateCheckBox = root.findViewById(ResourceIds.cbEnableExpirationDate);
        }
        // The draft image is loaded first so that an image passed as the text argument below can
        // replace it.
        imageUri = AppUtils.parseUri(Preferences.getString(StringResources.key_submit_image));
        urlField.setText(Preferences.getString(StringResources.key_submit_url, URL_PREFIX));
        String imageName = getTextArg();
        if (imageName != null) {
            imageUri = AppUtils.parseUri(imageName);
            // If the argument cannot be resolved, imageUri ends up null and only the error dialog
            // is shown, so no earlier draft image survives.
            imageUri = ImageProvider.resolveUri(imageUri, getContext());
            if (imageUri == null) {
                DialogHelper.showImageLoadError(getToolbarActivity());
            }
        }
    }

    private void setupExpirationListeners() {
        // Checking the box with no date starts at today and opens the picker. Unchecking it drops
        // the date. Checking it when a date already exists only refreshes the views.
        expirationDateCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && expirationDate == null) {
                expirationDate = Calendar.getInstance();
                showDatePicker();
            } else if (!isChecked) {
                expirationDate = null;
            }
            updateExpirationViews();
        });
        // The listener above is registered first, so setChecked(true) runs it. Because
        // expirationDate is already set, no picker opens and only the views are updated.
        long savedDate = Preferences.getLong(StringResources.key_submit_expiration_date);
        if (savedDate > 0) {
            expirationDate = Calendar.getInstance();
            expirationDate.setTimeInMillis(savedDate);
            expirationDateCheckBox.setChecked(true);
        }
        // The field never keeps focus, so the keyboard stays closed and a date can only be entered
        // through the picker.
        expirationDateField.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                v.clearFocus();
            }
        });
        // On ACTION_DOWN the date is set before the box is checked, so the checkbox listener does
        // not open a second picker. Returning true consumes the touch.
        expirationDateField.setOnTouchListener((v, event) -> {
            if (event.getAction()== MotionEvent.ACTION_DOWN) {
                if (expirationDate == null) {
                    expirationDate = Calendar.getInstance();
                }
                expirationDateCheckBox.setChecked(true);
                showDatePicker();
                return true;
            }
            return false;
        });
    }

    private void showDatePicker() {
        // The dialog opens on expirationDate, so both callers must make it non-null first. The
        // callback creates it again in case it was cleared while the dialog was open. Calendar and
        // DatePickerDialog both count months from 0, so no month shift is needed.
        DatePickerDialog datePicker = new DatePickerDialog(getContext(), (datePicker1, year, month, day) -> {
            if (expirationDate == null) {
                expirationDate = Calendar.getInstance();
            }
            expirationDate.set(year, month, day);
            updateExpirationViews();
        }, expirationDate.get(Calendar.YEAR), expirationDate.get(Calendar.MONTH), expirationDate.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
    }

    private void updateExpirationViews() {
        if (expirationDateField != null) {
            // The label and the date field are swapped. INVISIBLE rather than GONE keeps the
            // field's space in the layout when no date is set.
            expirationDateLabel.setVisibility(expirationDate != null ? View.GONE : View.VISIBLE);
            expirationDateLayout.setVisibility(expirationDate != null ? View.VISIBLE : View.INVISIBLE);
            expirationDateField.setText(expirationDate != null ? DateFormatter.Format.DATE.format(expirationDate.getTime()) : "");
        }
    }

    @Override
    public void onImageReceived(Uri uri) {
        imageUri = uri;
        updateImagePreview();
        // If loading fails, the preview falls back to the default thumbnail.
        new ImageLoader(uri, imageView).setErrorResource(DrawableResources.default_thumb).execute();
    }

    private void updateImagePreview() {
        // With an image, the cap is half the screen height, for example 960 px on a 1920 px high
        // display. Without one, it is the placeholder dimension.
        int maxImageHeight = imageUri != null ? AppInfo.getResources().getDisplayMetrics().heightPixels / 2 :
                AppInfo.getResources().getDimensionPixelSize(DimenResources.attach_image_placeholder_max_height);
        imageView.setMaxHeight(maxImageHeight);
        imageView.requestLayout();
        removeImageView.setVisibility(imageUri != null ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean fillRequestBody(List<MetaField> fields) {
        String url = getTrimmedText(urlField);
        // The whole trimmed text must match Patterns.WEB_URL, not just part of it.
        if (!Patterns.WEB_URL.matcher(url).matches()) {
            setTextStyle(urlField, StringResources.app_error_no_link);
            return false;
        }
        // An image is required only for the three variants that also show prices.
        if (imageUri == null && App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MONSTER_DEALZ)) {
            showMessageRes(StringResources.app_error_image_empty);
            return false;
        }
        // Any image upload is refused on a slow connection, so the post is not created at all.
        if (imageUri != null && AppUtils.isSlowConnection(getContext())) {
            showMessageRes(StringResources.app_error_image_slow_network);
            return false;
        }
        // Prices are sent with a dot as decimal separator and without a trailing separator
        String price = priceField != null ? getTrimmedText(priceField).replace(',', '.') : null;
        if (TextUtils.isEmpty(price)) {
            price = null;
        } else if (price.indexOf('.') == price.length() - 1) {
            price = price.substring(0, price.length() - 1);
        }
        String priceComparison = priceComparisonField != null ? getTrimmedText(priceComparisonField).replace(',', '.') : null;
        if (TextUtils.isEmpty(priceComparison)) {
            priceComparison = null;
        } else if (priceComparison.indexOf('.') == priceComparison.length() - 1) {
            priceComparison = priceComparison.substring(0, priceComparison.length() - 1);
        }
        // Only hour, minute and second are zeroed, so the date is sent as midnight of the chosen
        // day in the device time zone.
        if (expirationDate != null) {
            expirationDate.set(Calendar.HOUR_OF_DAY, 0);
            expirationDate.set(Calendar.MINUTE, 0);
            expirationDate.set(Calendar.SECOND, 0);
        }
        // Three variants send the link and both prices. The CHINA_GADGETS variant sends only the
        // link under its own key. Every other variant sends the link and the price. Null prices
        // are still added as fields.
        if (App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MONSTER_DEALZ)) {
            fields.add(new MetaField("deal_url", url));
            fields.add(new MetaField("price", price));
            fields.add(new MetaField("price_comparison", priceComparison));
        } else {
            if (App.is(App.CHINA_GADGETS)) {
                fields.add(new MetaField("user_gadget_url", url));
            } else {
                fields.add(new MetaField("deal_url", url));
                fields.add(new MetaField("price", price));
            }

        }
        if (expirationDate != null) {
            // Locale.US fixes the digits. Z adds the numeric zone offset, giving for example a
            // value ending in T00:00:00+0200.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            fields.add(new MetaField("expiration_date", format.format(expirationDate.getTime())));
        }
        return true;
    }

    @Override
    protected void onPostSent(Post post, Response response) {
        Action.DEAL_SENT.track(Post.formatLabel(post.getId(), post.getTitle()));
        // With an image, the user is told that the upload is starting, since the success message
        // comes only when the upload finishes.
        showMessageRes(imageUri != null ? StringResources.uploading_image : StringResources.success_deal_submit);
        if (imageUri == null) {
            // Without an image nothing else needs to be sent, so the form is emptied, the guard is
            // released and the screen is left.
            clearFields();
            resetSubmitting();
            handleBackPress();
        } else {
            // The image request is tied to the created post by its id and by a transaction id
            // taken from the create response.
            uploadImageAndSubmit(post.getId(), PostImageUploadRequest.getTransactionId(response));
        }
    }

    private void uploadImageAndSubmit(long postId, String transactionId) {
        // imageUri is cleared before the upload, so a savePreferences call while the upload runs
        // no longer keeps the image in the draft.
        Uri imageToSend = imageUri;
        imageUri = null;
        PostImageUploadRequest uploadRequest = new PostImageUploadRequest(postId, transactionId, imageToSend, DealApp.getContext());
        // The post already exists, so both failure and success empty the form and leave the
        // screen. Only the message differs, and failures pass app_error_submit_image to the
        // Callback.
        Callback<Response> callback = new Callback<Response>(DealApp.getContext(), StringResources.app_error_submit_image) {
            @Override
            public void beforeFailure(SpiceException exception) {
                clearFields();
                resetSubmitting();
                handleBackPress();
            }
            @Override
            public void onSuccess(Response response) {
                showMessageRes(StringResources.success_deal_submit);
                clearFields();
                resetSubmitting();
                handleBackPress();
            }
        };
        Api.execute(uploadRequest, callback);
    }

    @Override
    public String getTrackingName() {
        return "Submit Deal";
    }

    @Override
    protected String getCategoryType() {
        return "userdealcat";
    }

    /** Keeps at most one comma as decimal separator in a price field. */
    private class PriceTextWatcher implements TextWatcher {

        private final EditText editText;

        private PriceTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Ignore
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Ignore
        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, "1.2,3" turns into "1,2,3", then "1#2,3", then "1#23", and finally
            // "1,23". A leading separator is dropped first, so ".5" becomes "5". Calling setText
            // runs this method again, and it stops once there is no dot, no leading comma and at
            // most one comma.
            String value = s.toString();
            int firstIndexOfDot = value.indexOf('.');
            int firstIndexOfComma = value.indexOf(',');
            if (firstIndexOfDot > -1 || firstIndexOfComma == 0
                    || (firstIndexOfComma > -1 && value.substring(firstIndexOfComma+1).indexOf(',') > -1)) {
                if (firstIndexOfDot == 0 || firstIndexOfComma == 0) {
                    value = value.substring(1);
                }
                value = value.replace('.', ',');
                value = value.replaceFirst(",", "#");
                value = value.replace(",", "");
                value = value.replace('#', ',');
                editText.setText(value);
                // Moves the cursor to the end, because replacing the text would otherwise reset
                // its position.
                editText.setSelection(value.length());
            }
        }
    }
}
