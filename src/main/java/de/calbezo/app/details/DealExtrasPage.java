/*
 * Adds a list of extras under a deal page. bindPost first binds the deal through the parent, then
 * inflates one row per extra into the container. setProgressVisibility shows the extras section
 * only once loading has hidden and the post has at least one extra. Voucher extras use their own
 * row layout: a tap copies the code and opens the deal after a short delay. Other extras open
 * their URL. Every tap is tracked with the post's display type, its id and the extra's type.
 */
package de.calbezo.app.details;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resources.LayoutResources;
import app.resources.ResourceIds;
import app.resources.StringResources;

import de.calbezo.app.base.PostHelper;
import de.calbezo.core.api.model.Extra;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.CopyToClipboardActivity;
import de.calbezo.core.ui.fragment.ScreenFragment;

public class DealExtrasPage extends DealDetailPage {

    private ViewGroup extrasSection;
    private ViewGroup extrasContainer;

    @Override
    protected void initPageViews(View rootView) {
        super.initPageViews(rootView);
        extrasSection = rootView.findViewById(ResourceIds.llExtrasSection);
        extrasContainer = rootView.findViewById(ResourceIds.llExtras);
    }

    @Override
    protected void setProgressVisibility(int visibility) {
        super.setProgressVisibility(visibility);

        if (extrasSection != null) {
            // All four conditions must hold; a missing post, a null list or an empty list keeps
            // the section hidden.
            extrasSection.setVisibility(visibility == View.GONE && getPost() != null && getPost().getExtras() != null && !getPost().getExtras().isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void bindPost(Post post) {
        super.bindPost(post);

        // Rows are added only while the container is empty, so binding the same page again does
        // not duplicate them.
        if (extrasContainer != null && extrasContainer.getChildCount() <= 0 && post != null && post.getExtras() != null) {
            for (Extra extra : post.getExtras()) {
                final boolean voucher = extra.getType() == Extra.Type.VOUCHER;
                // Inflated with attachToRoot false and added to the container at the end of the
                // loop.
                View view = getLayoutInflater().inflate(voucher ? LayoutResources.item_voucher : LayoutResources.item_extra, extrasContainer, false);
                TextView titleView = view.findViewById(ResourceIds.tvTitle);
                if (voucher) {
                    // Voucher rows show the extra's title inside the coupon string and set no
                    // subtitle or icon.
                    titleView.setText(AppInfo.getResources().getString(StringResources.coupon, extra.getTitle()));
                } else {
                    titleView.setText(extra.getTitle());
                    TextView subTitle = view.findViewById(ResourceIds.tvSubtitle);
                    subTitle.setText(extra.getSubtitle());
                    extra.loadImage(view.findViewById(ResourceIds.ivIcon));
                }
                view.setOnClickListener(v -> {
                    // Example: display type "deal", id 42 and a VOUCHER extra give the label "deal
                    // - 42 - voucher".
                    Action.EXTRA_CLICK.track(post.getDisplayType() + " - " + post.getId() + " - " + extra.getType().name().toLowerCase());
                    if (voucher) {
                        // Copy the voucher code, then open the deal shortly after
                        startActivity(CopyToClipboardActivity.createIntent(getActivity(), extra.getTitle(), StringResources.success_copy_coupon, StringResources.app_error_copy_coupon));
                        // Waits the platform's short animation time; the isActive check skips
                        // opening the deal if the page is no longer active by then.
                        ScreenFragment.createMainHandler().postDelayed(() -> {
                            if (isActive()) {
                                PostHelper.openPostInApp(post, getToolbarActivity());
                            }
                        }, AppInfo.getResources().getInteger(android.R.integer.config_shortAnimTime));
                    } else {
                        PostHelper.openShareUrl(extra.getUrl(), requireActivity());
                    }
                });
                extrasContainer.addView(view);
            }
        }
    }

}
