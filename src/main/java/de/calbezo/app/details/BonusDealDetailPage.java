/*
 * Fills a bonus deal detail page. bindPost formats the price in euros and stores the post's terms
 * with newlines stripped. setProgressVisibility shows those terms later: it loads them into the
 * WebView only once the progress indicator is hidden, and at that point it also shows the
 * disclaimer with tappable links. Scroll events reach the parent page except in the MY_TOP_DEALS
 * app.
 */
package de.calbezo.app.details;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import app.resources.LayoutResources;
import app.resources.ResourceIds;
import app.resources.StringResources;

import de.calbezo.app.base.Screen;
import de.calbezo.app.base.PostHelper;
import de.calbezo.core.api.App;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppStorage;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.base.PriceFormat;

public class BonusDealDetailPage extends IllustratedPostDetailPage {

    private TextView priceView;
    private WebView conditionsView;
    private TextView disclaimerView;
    /**
     * Terms of the current post with newlines stripped, or null when the post has none; written by
     * bindPost and read when the progress indicator hides.
     */
    private String conditions;

    @Override
    protected int getLayoutRes() {
        return LayoutResources.fragment_bonus_deal_detail_page;
    }

    @Override
    protected String getContentHtml(Post post) {
        return post.getAppContentPic();
    }

    @Override
    protected void initPageViews(View rootView) {
        priceView = rootView.findViewById(ResourceIds.tvPrice);
        conditionsView = rootView.findViewById(ResourceIds.wvConditions);
        disclaimerView = rootView.findViewById(ResourceIds.tvDisclaimer);
    }

    @Override
    protected void setProgressVisibility(int visibility) {
        super.setProgressVisibility(visibility);

        // Only the hidden state fills the page; VISIBLE and INVISIBLE just pass through to the
        // parent.
        if (visibility == View.GONE) {
            if (!TextUtils.isEmpty(conditions)) {
                // The base URL points into the app's files directory so relative references in the
                // terms HTML resolve against local files; null or empty terms leave the WebView as
                // it was.
                conditionsView.loadDataWithBaseURL("file:///" + AppStorage.getFilesDirPath() + "/", PostHelper.wrapHtml(conditions), "text/html", "utf-8", null);
                conditionsView.getSettings().setTextZoom(Preferences.getSystemFontScalePercent());
                conditionsView.setVisibility(View.VISIBLE);
            }

            disclaimerView.setVisibility(View.VISIBLE);
            disclaimerView.setClickable(true);
            // LinkMovementMethod makes links inside the spanned disclaimer text respond to taps.
            disclaimerView.setMovementMethod(LinkMovementMethod.getInstance());
            disclaimerView.setText(AppUtils.htmlToSpanned(AppInfo.getResources().getString(StringResources.bonus_deals_disclaimer)));
        }
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // In MY_TOP_DEALS the parent's scroll handling is skipped entirely.
        if (App.isNot(App.MY_TOP_DEALS)) {
            super.onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_BONUS_DEAL;
    }

    @Override
    protected void bindPost(Post post) {
        // The layout may lack a price view, so binding checks for null before formatting.
        if (priceView != null) {
            priceView.setText(PriceFormat.MEDIUM.format(post.getPrice(), "€"));
        }

        conditions = post.getTerms();
        if (conditions != null) {
            conditions = PostHelper.stripNewlines(conditions);
        }
    }
}
