/*
 * Configures the shared post submission form for consultations, supplying its layout, preference
 * keys for the title, description and category fields, texts, post type "beratung" and category
 * type "beratungscat". After a successful send it tracks the post, shows a confirmation, resets
 * the form and leaves the screen.
 */
package de.calbezo.app.community;

import app.resources.LayoutResources;
import app.resources.StringResources;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.bodies.MetaField;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.Action;

import java.util.List;

import retrofit.client.Response;

public class SubmitConsultationFragment extends SubmitPost {

    @Override
    protected int getLayoutRes() {
        return LayoutResources.fragment_submit_consultation;
    }

    @Override
    protected boolean fillRequestBody(List<MetaField> customFields) {
        // No custom meta fields are added for consultations.
        return true;
    }

    @Override
    protected void onPostSent(Post post, Response response) {
        // The tracking label combines the post id and title through Post.formatLabel.
        String label = Post.formatLabel(post.getId(), post.getTitle());
        Action.CONSULTATION_SENT.track(label);
        showMessageRes(StringResources.success_consulting_submit);
        // Fields are cleared and the submitting state reset before handleBackPress leaves the
        // screen.
        clearFields();
        resetSubmitting();
        handleBackPress();
    }

    @Override
    protected void markRequiredFields() {

    }

    @Override
    protected int getTitlePrefKey() {
        return StringResources.key_submit_consultation_title;
    }

    @Override
    protected int getDescriptionPrefKey() {
        return StringResources.key_submit_consultation_description;
    }

    @Override
    protected int getCategoryPrefKey() {
        return StringResources.key_submit_consultation_category;
    }

    @Override
    protected int getHintResId() {
        return StringResources.consulting_hint;
    }

    @Override
    protected int getErrorResId() {
        return StringResources.app_error_consulting_submit;
    }

    @Override
    protected String getPostType() {
        return "beratung";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume so the toolbar shows the consultation title again after returning
        // from other screens.
        getToolbar().setTitle(StringResources.consulting_submit);
    }

    @Override
    protected String getCategoryType() {
        return "beratungscat";
    }

    @Override
    public Screen getScreen() {
        return Screen.SUBMIT_CONSULTATION;
    }

    @Override
    public String getTrackingName() {
        return "Submit Consultation";
    }
}
