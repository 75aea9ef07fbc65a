/*
 * Shows a consultation post as a byline plus a consulting status text and icon. The body is never
 * drawn because renderContent is empty. In portrait the content starts below the toolbar through
 * top padding equal to the action bar height, and a spacer is shortened by that same height.
 */
package de.calbezo.app.details;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.LayoutResources;
import app.resources.ResourceIds;

import de.calbezo.app.base.Screen;
import de.calbezo.app.base.PostHelper;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.ui.base.ToolbarActivity;

public class ConsultationDetailPage extends PostDetailPage {

    private TextView statusView;
    private TextView authoredView;
    private ImageView statusIcon;

    @Override
    protected int getLayoutRes() {
        return LayoutResources.fragment_consultation_detail_page;
    }

    @Override
    protected void initPageViews(View rootView) {
        // Subtracts the action bar height directly from the spacer's existing layout params.
        rootView.findViewById(ResourceIds.vSpacing).getLayoutParams().height -= ToolbarActivity.getActionBarSize();
        statusView = rootView.findViewById(ResourceIds.tvStatus);
        authoredView = rootView.findViewById(ResourceIds.tvAuthored);
        statusIcon = rootView.findViewById(ResourceIds.ivStatus);
        // Only portrait gets the top padding; landscape keeps the layout's own.
        if (!isLandscape()) {
            rootView.findViewById(ResourceIds.llContent).setPadding(0, ToolbarActivity.getActionBarSize(), 0, 0);
        }
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_CONSULTATION;
    }

    /**
     * Left empty so the post's text is not rendered on this page.
     */
    @Override
    protected void renderContent(Post post, String text) {
    }

    @Override
    protected void bindPost(Post post) {
        PostHelper.bindByline(post, authoredView, getToolbarActivity());
        PostHelper.bindConsultingStatus(post, statusView, statusIcon);
    }
}
