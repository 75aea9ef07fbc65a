/*
 * Base for post detail pages whose header image moves in parallax with scrolling. Both the
 * NestedScrollView scroll position and the app bar offset feed into onScrollChange. onScrollChange
 * shifts the image by half the effective scroll and, in the MY_TOP_DEALS app, also moves the price
 * container. renderContent loads the image through the Post and then dispatches IMAGE_LOADED with
 * the image container height, waiting for layout if the image has no height yet.
 */
package de.calbezo.app.details;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;

import app.resources.ResourceIds;

import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Callback;

import de.calbezo.core.api.App;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.DetailActivity;

/**
 * Base class for post detail pages with an illustration
 */
public abstract class IllustratedPostDetailPage extends PostDetailPage implements NestedScrollView.OnScrollChangeListener {
    /**
     * Last app bar vertical offset, subtracted from the scroll position when the page is hosted in
     * a DetailActivity.
     */
    private int scrollOffset;
    protected View priceContainer;
    /**
     * Key returned by the image load in renderContent, used to look up the image's maximum height
     * on configuration changes.
     */
    private String imageKey;
    private ImageView imageView;
    private View imageContainer;
    private boolean isDetailActivity;
    /**
     * Last raw scroll position, kept so app bar changes and later renders can reapply the
     * parallax.
     */
    private int scrollY;

    @Override
    protected void initViews(View rootView) {
        // These fields are assigned before super.initViews runs, so they are already set when the
        // parent's initialisation executes.
        isDetailActivity = getActivity() instanceof DetailActivity;
        priceContainer = rootView.findViewById(ResourceIds.llPrice);
        imageView = rootView.findViewById(ResourceIds.ivImage);
        imageContainer = rootView.findViewById(ResourceIds.flImageContainer);

        ((NestedScrollView) rootView.findViewById(ResourceIds.sv)).setOnScrollChangeListener(this);

        // Inside a DetailActivity the price container is hidden.
        if (priceContainer != null && isDetailActivity) {
            priceContainer.setVisibility(View.GONE);
        }

        super.initViews(rootView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (getPost() != null) {
            // Reapplies the post's maximum image height for the new configuration, using the key
            // from the last image load.
            imageView.setMaxHeight(getPost().getImageMaxHeight(imageKey));
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        scrollOffset = verticalOffset;
        // Replays the stored scroll position so the image also follows the app bar as it collapses
        // or expands.
        onScrollChange(null, 0, scrollY, 0, 0);
    }

    @Override
    protected void renderContent(final Post post, String url) {
        // Show image
        if (scrollY > 0) {
            // Restores the parallax offset when content is rendered after the page has already
            // been scrolled.
            onScrollChange(null, 0, scrollY, 0, 0);
        }
        imageKey = post.loadImageWithCallback(imageView, url, null, new Callback() {
            @Override
            public void onSuccess() {
                notifyImageLoaded(post);
            }

            @Override
            public void onError(Exception e) {
                // On failure the view stops adjusting its bounds to the drawable and relays out;
                // the event is still dispatched so listeners are not left waiting.
                imageView.setAdjustViewBounds(false);
                imageView.requestLayout();

                notifyImageLoaded(post);
            }
        });
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int _oldScrollX, int _oldScrollY) {
        this.scrollY = scrollY;

        // parallax: the image moves at half the scroll speed
        if (imageContainer != null && scrollY < imageContainer.getHeight()) {
            // Scrolls at or beyond the container height leave the last translation in place.
            // Example: scrollY 300 with offset -100 in a DetailActivity gives 400, so the image
            // moves 200 px. The field keeps the raw 300.
            scrollY = isDetailActivity ? scrollY - scrollOffset : scrollY;
            imageView.setTranslationY(scrollY / 2f);

            // In MY_TOP_DEALS the price container moves at full scroll speed, unlike the image.
            if (App.is(App.MY_TOP_DEALS) && priceContainer != null) {
                priceContainer.setTranslationY(scrollY);
            }

        }
    }

    private void notifyImageLoaded(final Post post) {
        // The event reports the container height as "index", which is only meaningful once the
        // image has been laid out with a nonzero height.
        if (imageView.getHeight() > 0) {
            dispatchEvent(AppEvent.IMAGE_LOADED, new Intent().putExtra("item", post.getId()).putExtra("index", imageContainer.getHeight()));
        } else {
            // if the post loads after the dimens are calculated, the layout changes and
            // we have to defer event dispatching until the image is laid out to get its new dimens.
            new OneShotLayoutListener(imageView) {
                // Keeps waiting until a layout pass gives the image a height; runOnLayout then
                // re-enters this method, which now takes the dispatch branch.
                @Override
                protected boolean shouldHandleLayout() {
                    return imageView.getHeight() > 0;
                }

                @Override
                protected void runOnLayout() {
                    notifyImageLoaded(post);
                }
            };
        }
    }
}
