/*
 * Shows a shop with its intro HTML in the web view, a title, and a header image with a parallax
 * effect. onCreate resolves the data from the item id and text arguments: either a shop category
 * directly, or a post and its shop category. initViews uses that data only when a category was
 * found. Once the image has loaded and has a height, the container height is sent as an
 * IMAGE_LOADED event with the post or category id. Scroll position and app bar offset are kept in
 * fields, so a change in either recomputes the image translation.
 */
package de.calbezo.app.details;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;

import app.resources.LayoutResources;
import app.resources.ResourceIds;

import app.web.screens.BaseWebScreen;

import de.calbezo.app.base.Screen;
import de.calbezo.app.base.PostHelper;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.DetailActivity;

public class ShopDetailPage extends BaseWebScreen implements NestedScrollView.OnScrollChangeListener {

    private View imageContainer;
    private ImageView image;

    private Category category;
    private Post post;

    @Override
    protected int getCacheMode() {
        return -1;
    }

    // Reports the image container height once the image has been laid out.
    private void initWebView() {
        // A zero height means the image is not laid out yet; the one-shot listener then calls this
        // method again once the height is positive.
        if (image.getHeight() > 0) {
            // Sends the post id when a post was resolved, otherwise the category id, with the
            // container height under "index".
            dispatchEvent(AppEvent.IMAGE_LOADED, new Intent().putExtra("item", post != null ? post.getId() : category.getId()).putExtra("index", imageContainer.getHeight()));

        } else {
            new OneShotLayoutListener(image) {
                @Override
                protected boolean shouldHandleLayout() {
                    return image.getHeight() > 0;
                }

                @Override
                protected void runOnLayout() {
                    initWebView();
                }
            };
        }
    }

    @Override
    protected int getLayoutRes() {
        return LayoutResources.fragment_shop_detail_page;
    }

    @Override
    protected String getInitialUrl() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long id = getItemIdArg();
        String text = getTextArg();
        // For "shops", the id selects a category from those stored under that text. Otherwise the
        // post is searched in the list named by the text, then by id alone, and its shop category
        // is used.
        if (TextUtils.equals(text, "shops")) {
            category = ContentDao.getCategories(text).get(id);
        } else {
            post = ContentDao.findPost(text, id);
            if (post == null) {
                post = ContentDao.getPost(id);
            }
            if (post != null) {
                category = post.getShopCategory();
            }
        }
    }

    /**
     * Last app bar offset; only applied when hosted in a DetailActivity.
     */
    private int verticalOffset;
    private int scrollY;
    private boolean inActivity;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        this.verticalOffset = verticalOffset;
        // Recomputes the parallax from the last scroll position whenever the app bar moves.
        onScrollChange(null, 0, scrollY, 0, 0);
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        this.scrollY = scrollY;

        // Parallax: the image moves at half the scroll speed while visible
        if (imageContainer != null && scrollY < imageContainer.getHeight()) {
            // Example: scrolled 300 inside a DetailActivity with an app bar offset of -100 gives
            // offsetY 400 and a translation of 200.
            int offsetY = inActivity ? scrollY - verticalOffset : scrollY;
            image.setTranslationY(offsetY / 2f);
        }
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        // Stored once so onScrollChange knows whether the app bar offset applies.
        inActivity = getActivity() instanceof DetailActivity;
        imageContainer = rootView.findViewById(ResourceIds.flImageContainer);
        image = rootView.findViewById(ResourceIds.ivImage);
        TextView tvShop = rootView.findViewById(ResourceIds.tvShop);
        // The shop title is hidden when hosted in a DetailActivity.
        tvShop.setVisibility(getActivity() instanceof DetailActivity ? View.GONE : View.VISIBLE);
        NestedScrollView sv = rootView.findViewById(ResourceIds.sv);
        sv.setOnScrollChangeListener(this);

        if (category != null) {
            tvShop.setText(category.getTitle());

            loadLocalHtml(PostHelper.wrapHtml(category.getIntro()));

            // Prefers the screenshot and falls back to the logo.
            String imageUrl = category.getScreenshot() != null ? category.getScreenshot() : category.getLogo();
            new ImageLoader(imageUrl, image).into(new ImageLoader.BaseCallback() {
                @Override
                protected void onFinished() {
                    // Reports the image height only after loading finishes.
                    initWebView();
                }
            });
        }
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_SHOP;
    }

    @Override
    protected int getMenuRes() {
        return 0;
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
