/*
 * Shows a single top deal as a title, an optional subtitle, a price and a full-size image. The
 * post is searched in the "top_deals" list, then by id alone. An id of 0, or a post that cannot be
 * found, leaves the layout as inflated. Without a price, the price view shows the post's default
 * open label. The page is excluded from tracking and reports the deal page's screen.
 */
package de.calbezo.app.details;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.DrawableResources;
import app.resources.LayoutResources;
import app.resources.ResourceIds;

import de.calbezo.app.base.Screen;
import de.calbezo.app.base.PostHelper;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.model.Images;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.ui.fragment.ScreenFragment;

public class TopDealPage extends ScreenFragment {

    @Override
    protected int getLayoutRes() {
        return LayoutResources.fragment_top_deal_page;
    }

    @Override
    protected void initViews(View rootView) {
        // Id 0 means there is no deal to show.
        if (getItemIdArg() == 0) {
            return;
        }
        Post post = ContentDao.findPost("top_deals", getItemIdArg());
        if (post == null) {
            // Falls back to a lookup by id alone when the deal is not in the top deals list.
            post = ContentDao.getPost(getItemIdArg());
        }
        if (post == null) {
            return;
        }

        TextView title = rootView.findViewById(ResourceIds.tvTitle);
        title.setText(post.getTitle());

        TextView subTitle = rootView.findViewById(ResourceIds.tvSubtitle);
        // A null or empty subtitle hides its view instead of setting text.
        if (!TextUtils.isEmpty(post.getSubtitle())) {
            subTitle.setText(post.getSubtitle());
        } else {
            subTitle.setVisibility(View.GONE);
        }

        String priceFormatted = post.formatPrice(false);
        if (priceFormatted != null) {
            if (App.is(App.HOLIDAY_GURU)) {
                // The first word names what the deal is for, the rest is the price
                int pos = priceFormatted.indexOf(' ');
                TextView dealFor = rootView.findViewById(ResourceIds.tvDealFor);
                // Example: "X 99" puts "X" in the deal-for view and leaves "99" as the price; with
                // no space, deal-for is cleared and the price stays whole.
                dealFor.setText(pos < 0 ? null : priceFormatted.substring(0, pos));
                if (pos >= 0) {
                    priceFormatted = priceFormatted.substring(pos + 1);
                }
            } else {
                // Apps other than HOLIDAY_GURU never show the deal-for view.
                rootView.findViewById(ResourceIds.tvDealFor).setVisibility(View.GONE);
            }
            TextView price = rootView.findViewById(ResourceIds.tvPrice);
            price.setText(priceFormatted);
        } else {
            rootView.findViewById(ResourceIds.tvDealFor).setVisibility(View.GONE);
            TextView price = rootView.findViewById(ResourceIds.tvPrice);
            price.setText(PostHelper.getDefaultOpenLabel(post));
        }

        ImageView ivImage = rootView.findViewById(ResourceIds.ivImage);

        // Loads the original-size image, showing the progress view and using the default thumbnail
        // as placeholder.
        ImageLoader.loadImage(post.getImageUrlForSize(null, Images.Size.ORIGINAL), ivImage, rootView.findViewById(ResourceIds.progress), DrawableResources.default_thumb, null);

        // Once the image view has a positive width, a layout pass is requested again one time.
        new OneShotLayoutListener(ivImage) {
            @Override
            protected boolean shouldHandleLayout() {
                return ivImage.getWidth() > 0;
            }

            @Override
            protected void runOnLayout() {
                ivImage.requestLayout();
            }
        };
    }

    @Override
    public Screen getScreen() {
        // Reuses the deal page's screen value.
        return Screen.PAGE_DEAL;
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
