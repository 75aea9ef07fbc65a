/*
 * Shows one promotion post, looked up by id in the "promotions" list, as a background image, a
 * foreground image and a call to action labelled from the post. Tapping the call to action opens
 * the promotion when it was found. Both images load again on every configuration change. The page
 * is excluded from tracking.
 */
package de.calbezo.app.details;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.LayoutResources;
import app.resources.ResourceIds;

import de.calbezo.app.base.Screen;
import de.calbezo.app.base.PostHelper;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.model.Images;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.ui.fragment.ScreenFragment;

public class PromotionPage extends ScreenFragment implements View.OnClickListener {

    private Post promotion;
    private ImageView backgroundView;
    private ImageView imageView;

    @Override
    protected int getLayoutRes() {
        return LayoutResources.fragment_promotion_page;
    }

    @Override
    protected void initViews(View rootView) {
        // May be null when no promotion matches; bindPromotion and onClick check for that.
        this.promotion = ContentDao.findPost("promotions", getItemIdArg());
        this.backgroundView = rootView.findViewById(ResourceIds.ivBackground);
        this.imageView = rootView.findViewById(ResourceIds.ivImage);

        TextView cta = rootView.findViewById(ResourceIds.bCta);
        View anchor = null;
        // The layout holds either a plain Button or a text view inside a wrapper; this picks which
        // view takes clicks and which gets the extra margin.
        if (cta instanceof Button) {
            anchor = cta;
            cta.setOnClickListener(this);
        } else {
            // The call to action is wrapped; the wrapper handles clicks and its parent takes the margin
            anchor = (View) cta.getParent().getParent();
            ((View) cta.getParent()).setOnClickListener(this);
        }
        cta.setText(PostHelper.getDefaultOpenLabel(promotion));

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) anchor.getLayoutParams();
        // Adds to the existing margin so the call to action sits above the navigation bar.
        params.bottomMargin += AppInfo.getNavigationBarHeight(getActivity());

        bindPromotion();
    }

    private void bindPromotion() {
        if (promotion != null) {
            // The background gets the large thumbnail, and the post's getActionGuruText value is
            // handed to an ImageLoader for the foreground image.
            promotion.loadImage(backgroundView, promotion.getThumbnails().getImageUrl(Images.Size.LARGE));
            new ImageLoader(promotion.getActionGuruText(), imageView).execute();
        }
    }

    @Override
    public void onClick(View v) {
        if (promotion != null) {
            PostHelper.openPostInApp(promotion, getToolbarActivity());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloads both images after the configuration change.
        bindPromotion();
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_PROMOTION;
    }

    @Override
    public String getTrackingName() {
        return null;
    }

    @Override
    public boolean isTrackable() {
        return false;
    }
}
