/*
 * Shows the categories for a filter key as a checkbox list and stores the unchecked ones as that
 * key's disabled category IDs. onCreateDialog reads the key from the arguments and calls
 * loadCategories, which fills three parallel collections. configureDialog then hands these to the
 * AlertDialog builder. Each toggle saves the whole filter at once through saveFilter, and OK only
 * asks the page to refresh. The collections are shared state, so loadCategories must run before
 * configureDialog.
 */
package de.calbezo.app.main;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;

import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.dao.FilterManager;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.fragment.BaseDialogFragment;
import de.calbezo.core.ui.util.DialogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoryFilterDialog extends BaseDialogFragment {
    /**
     * Argument key under which newInstance stores the category key, read back in onCreateDialog.
     */
    public static final String DATA_KEY = CategoryFilterDialog.class.getSimpleName() + "_datakey";

    /**
     * categoryNames, categoryIds and checkedStates are index-aligned: entry i of each describes
     * the same category, and checked means enabled.
     */
    private List<CharSequence> categoryNames = new ArrayList<>();
    private List<Long> categoryIds = new ArrayList<>();
    private String categoryKey;
    private boolean[] checkedStates = new boolean[0];

    /**
     * Null or empty keys fall back to "category"; for example, a missing argument leaves "" in
     * categoryKey and the filter key becomes "category".
     */
    private String getFilterKey() {
        if (!TextUtils.isEmpty(categoryKey)) {
            return categoryKey;
        } else {
            return "category";
        }
    }

    private void saveFilter() {
        // The IDs are passed in list order, so their positions match checkedStates.
        List<Long> disabledIds = selectedIds(categoryIds.toArray(new Long[0]), checkedStates);
        FilterManager.setDisabledCategoryIds(getFilterKey(), disabledIds);
    }

    /**
     * Every category starts checked, and then those listed as disabled are unchecked; for example,
     * ids [3, 7, 9] with disabled [7] give [true, false, true].
     */
    private void loadCategories() {
        List<Category> list = ContentDao.getCategoryList(getFilterKey());
        for (Category category : list) {
            categoryNames.add(category.getTitle());
            categoryIds.add(category.getId());
        }
        checkedStates = new boolean[list.size()];
        Arrays.fill(checkedStates, true);

        List<Long> disabledIds = FilterManager.getDisabledCategoryIds(getFilterKey());
        if (!disabledIds.isEmpty()) {
            for (int i = 0; i < categoryIds.size(); i++) {
                if (disabledIds.contains(categoryIds.get(i))) {
                    checkedStates[i] = false;
                }
            }
        }
    }

    /**
     * Returns the IDs whose flag is false, keeping their order; equal-length empty arrays give an
     * empty list.
     */
    private List<Long> selectedIds(Long[] categories, boolean[] checked) {
        // A length mismatch would pair IDs with the wrong flags, so it fails fast instead.
        if (categories.length != checked.length) {
            throw new IllegalArgumentException("Arrays 'categories' and 'checked' need to be of same size");
        }
        List<Long> disabledIds = new ArrayList<>();
        for (int i = 0; i < categories.length; i++) {
            if (!checked[i]) {
                disabledIds.add(categories[i]);
            }
        }
        return disabledIds;
    }

    public static CategoryFilterDialog newInstance(String categoryKey) {
        CategoryFilterDialog dialogFragment = new CategoryFilterDialog();
        Bundle args = new Bundle();
        args.putString(DATA_KEY, categoryKey);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    protected void initViews(View view) {
        // not needed
    }

    @Override
    protected int getLayoutRes() {
        return 0;
    }

    @Override
    public String getTrackingName() {
        return CategoryFilterDialog.class.getSimpleName();
    }

    @Override
    protected int getTitleRes() {
        return StringResources.select_category;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without the argument the key becomes "", which getFilterKey turns into "category".
            categoryKey = bundle.getString(DATA_KEY, "");
        }
        // Must come before configureDialog, which passes these collections to the builder.
        loadCategories();

        setDialogCreated(true);
        AlertDialog.Builder builder = DialogHelper.newBuilder(getActivity(), getTitleRes(), 0);
        configureDialog(builder);
        Dialog dialog = builder.create();
        dialog.setOnShowListener(CategoryFilterDialog.this);
        return dialog;
    }

    @Override
    protected void configureDialog(AlertDialog.Builder builder) {
        super.configureDialog(builder);

        // The AlertDialog writes each toggle into checkedStates before calling the listener, so
        // saveFilter persists the new state; changes are therefore kept even when the dialog is
        // closed without OK.
        builder.setMultiChoiceItems(categoryNames.toArray(new CharSequence[0]), checkedStates, (dialogInterface, index, isChecked) -> saveFilter());
        // OK does not save, because every toggle already did; it only tells the page to refresh.
        builder.setPositiveButton("OK", (dialogInterface, i) -> getToolbarActivity().dispatchEvent(AppEvent.REFRESH_PAGE));
    }
}
