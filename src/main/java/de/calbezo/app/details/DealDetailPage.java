/*
 * Binds a deal post into its detail page, with views and visibility depending on which app the
 * build is, checked through App.is and App.isNot. initPageViews looks up the views; in
 * HOLIDAY_GURU the comparison, discount and voting views are never looked up and stay null.
 * bindPost then sets title, subtitle, excerpt, category, byline, price, comparison price, discount
 * and voting in that order. In MY_TOP_DEALS the price view acts as a button that opens the post.
 * In the other apps the price is split for HOLIDAY_GURU and hidden together with its container
 * when the post has none. DealExtrasPage extends this class and runs bindPost first.
 */
package de.calbezo.app.details;

import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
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
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.ui.base.DetailActivity;
import de.calbezo.core.ui.util.TypefaceHelper;

public class DealDetailPage extends IllustratedPostDetailPage {

    private View votingView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView messageView;
    private TextView categoryView;
    private TextView priceView;
    private TextView dealForView;
    private TextView authoredView;
    private TextView discountView;
    private TextView comparisonView;

    @Override
    protected int getLayoutRes() {
        return LayoutResources.fragment_deal_detail_page;
    }

    /**
     * Hands the post's image URL to the illustrated parent as this page's content.
     */
    @Override
    protected String getContentHtml(Post post) {
        return post.getImageUrl();
    }

    @Override
    protected void initPageViews(View rootView) {
        titleView = rootView.findViewById(ResourceIds.tvTitle);
        subtitleView = rootView.findViewById(ResourceIds.tvSubtitle);
        messageView = rootView.findViewById(ResourceIds.tvMessage);
        categoryView = rootView.findViewById(ResourceIds.tvCategoryTitle);
        authoredView = rootView.findViewById(ResourceIds.tvAuthored);
        dealForView = rootView.findViewById(ResourceIds.tvDealFor);
        priceView = rootView.findViewById(ResourceIds.tvPrice);
        if (App.isNot(App.HOLIDAY_GURU)) {
            comparisonView = rootView.findViewById(ResourceIds.tvPriceComparison);
            // MY_TOP_DEALS shows the discount in the flag-type view rather than the price-discount
            // view.
            discountView = rootView.findViewById(App.is(App.MY_TOP_DEALS) ? ResourceIds.tvFlagType : ResourceIds.tvPriceDiscount);
            // ORs strike-through into the existing paint flags, so the comparison price is drawn
            // crossed out while other flags are kept.
            comparisonView.setPaintFlags(comparisonView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            votingView = rootView.findViewById(ResourceIds.llVoting);
        }
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_DEAL;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (App.isNot(App.MY_TOP_DEALS)) {
            super.onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }

    @Override
    protected void bindPost(Post post) {
        if (titleView != null) {
            if (App.isNot(App.HOLIDAY_GURU, App.MY_TOP_DEALS)) {
                // Outside HOLIDAY_GURU and MY_TOP_DEALS, the title shows only while the page is
                // active and not hosted by a DetailActivity.
                titleView.setVisibility(isActive() && !(getActivity() instanceof DetailActivity) ? View.VISIBLE : View.GONE);
            }
            if (App.is(App.MY_TOP_DEALS)) {
                // MY_TOP_DEALS renders the formatted title as HTML and allows up to four lines;
                // other apps show the plain title.
                titleView.setText(AppUtils.htmlToSpanned(post.getFormattedTitle()));
                titleView.setMaxLines(4);
            } else {
                titleView.setText(post.getTitle());
            }
        }

        if (subtitleView != null) {
            // Magazine posts give the subtitle the title's typeface and pixel text size, so both
            // lines look alike.
            if (post.isMagazine()) {
                subtitleView.setTypeface(titleView.getTypeface());
                TypefaceHelper.applyFont(subtitleView, true);
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize());
            }
            // A null or empty subtitle hides the view.
            subtitleView.setVisibility(TextUtils.isEmpty(post.getSubtitle()) ? View.GONE : View.VISIBLE);
            subtitleView.setText(post.getSubtitle());
        }

        if (messageView != null) {
            // The excerpt is shown only for magazine posts whose excerpt is not empty.
            messageView.setVisibility(post.isMagazine() && !TextUtils.isEmpty(post.getExcerpt()) ? View.VISIBLE : View.GONE);
            messageView.setText(post.getExcerpt());
        }

        if (categoryView != null) {
            categoryView.setText(PostHelper.getCategoryLabel(post, post.getPrimaryCategory()));
        }

        PostHelper.bindByline(post, authoredView, getToolbarActivity());

        // May be null; the branches below treat null as a post without a price.
        String priceFormatted = post.formatPrice(false);

        if (App.is(App.MY_TOP_DEALS)) {
            // Here the price view becomes the open button; its label combines the formatted price
            // through getOpenLabel, and it is hidden for magazine posts.
            priceView.setOnClickListener(v -> PostHelper.openPostInApp(post, getToolbarActivity()));

            priceView.setText(PostHelper.getOpenLabel(post, priceFormatted));
            priceView.setVisibility(post.isMagazine() ? View.GONE : View.VISIBLE);

            if (comparisonView != null) {
                String priceCompareFormatted = post.formatComparePrice(false);
                // A null comparison price hides the comparison view.
                comparisonView.setVisibility(priceCompareFormatted != null ? View.VISIBLE : View.GONE);
                comparisonView.setText(AppInfo.getResources().getString(StringResources.deal_compared_to, priceCompareFormatted));
            }
        } else {
            if (priceFormatted != null) {
                if (App.is(App.HOLIDAY_GURU)) {
                    // The first word names what the deal is for, the rest is the price
                    int pos = priceFormatted.indexOf(' ');
                    // Example: "X 99" has its space at 1, so dealFor gets "X" and the price
                    // becomes "99"; with no space, dealFor is cleared and the price stays whole.
                    dealForView.setText(pos < 0 ? null : priceFormatted.substring(0, pos));
                    if (pos >= 0) {
                        priceFormatted = priceFormatted.substring(pos + 1);
                    }
                }
            }
            // A null price hides both the price view and, when the layout has one, the inherited
            // price container.
            priceView.setVisibility(priceFormatted != null ? View.VISIBLE : View.GONE);
            if (priceContainer != null) {
                priceContainer.setVisibility(priceFormatted != null ? View.VISIBLE : View.GONE);
            }
            priceView.setText(priceFormatted);
            if (comparisonView != null) {
                comparisonView.setText(post.formatComparePrice(false));
            }
        }

        // Null in HOLIDAY_GURU, since initPageViews never looks the discount view up there.
        if (discountView != null) {
            PostHelper.bindDiscountText(post, discountView);
        }

        // Voting is shown for some apps and for user content in MY_TOP_DEALS
        boolean voting = App.is(App.DEAL_DOCTOR, App.MEIN_BABY_123, App.MONSTER_DEALZ);
        voting = voting || post.isUserContent() && App.is(App.MY_TOP_DEALS);
        // When the app does not qualify, the voting view keeps whatever visibility the layout gave
        // it.
        if (voting) {
            // Even in a qualifying app, magazine posts and posts without a rating hide the voting
            // view.
            voting = !post.isMagazine() && post.getRating() != null;
            if (voting) {
                votingView.setVisibility(View.VISIBLE);
                RatingHelper.bindRating(getToolbarActivity(), post, post.getRating(), votingView, getProgressView());
            } else {
                votingView.setVisibility(View.GONE);
            }
        }
    }
}
