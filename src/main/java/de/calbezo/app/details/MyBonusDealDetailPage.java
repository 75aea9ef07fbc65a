/*
 * Web screen that shows a bonus deal. onCreate fetches the deal and stores its instructions,
 * conditions and questions HTML with newlines stripped. initViews finds the views, loads an empty
 * local page and starts loading the deal image. When setProgressVisibility is called with GONE,
 * the three section WebViews are filled from the stored HTML, each non-empty section is shown, and
 * the disclaimer is set. The header image uses half-speed parallax and reports IMAGE_LOADED with
 * the container height once it has been laid out.
 */
package de.calbezo.app.details;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;

import app.shared.ui.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.web.screens.BaseWebScreen;

import de.calbezo.app.base.PostHelper;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.model.MyBonusDeal;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppStorage;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.DetailActivity;

public class MyBonusDealDetailPage extends BaseWebScreen
        implements NestedScrollView.OnScrollChangeListener {

    /**
     * Last raw scroll position, reused when the app bar offset changes.
     */
    private int scrollY;
    private MyBonusDeal deal;
    private TextView conditionsText;
    private TextView disclaimerText;
    private TextView questionsHeading;
    private WebView instructionsWebView;
    private WebView conditionsWebView;
    private WebView questionsWebView;
    private View instructionsSection;
    private View conditionsSection;
    private View questionsSection;
    /**
     * Filled by bindDeal; if null or empty, the instructions section is left untouched.
     */
    private String instructionsHtml;
    private String conditionsHtml;
    private String questionsHtml;
    private boolean isDetailActivity;
    private View imageContainer;
    private ImageView imageView;
    /**
     * Latest app bar vertical offset, subtracted from the scroll position inside a DetailActivity.
     */
    private int appBarOffset;

    private void notifyImageLoaded() {
        // The container height sent as "index" is only reported once the image has a nonzero
        // height; otherwise this waits for a layout pass and re-enters.
        if (imageView.getHeight() > 0) {
            dispatchEvent(AppEvent.IMAGE_LOADED, new Intent().putExtra("item", deal.getId()).putExtra("index", imageContainer.getHeight()));
        } else {
            // if the post loads after the dimens are calculated, the layout changes and
            // we have to defer event dispatching until the image is laid out to get its new dimens.
            new OneShotLayoutListener(imageView) {
                @Override
                protected boolean shouldHandleLayout() {
                    return imageView.getHeight() > 0;
                }

                @Override
                protected void runOnLayout() {
                    notifyImageLoaded();
                }
            };
        }
    }

    private String cleanHtml(String html) {
        // Drops the first element containing plain text, allowing one nested opening tag and
        // optional closing tags, then the first CRLF run and the first empty nbsp paragraph.
        // Example: "<p><strong>Terms</strong></p><ul>…" becomes "<ul>…". The text that
        // toSpannedSummary shows in conditionsText is therefore not repeated in the WebView.
        return PostHelper.wrapHtml(html.replaceFirst("<[^>]+>(<[^>]+>)?[^<]+<[^>]+>(</[^>]+>)?", "")
                .replaceFirst("(\r\n)+", "")
                .replaceFirst("<p>&nbsp;</p>", ""));
    }

    private Spanned toSpannedSummary(String html) {
        // Removes the first one or two opening tags, then cuts everything from the next "<"; for
        // example "<p><strong>Terms</strong></p>…" becomes "Terms".
        String summary = html.replaceFirst("<[^>]+>(<[^>]+>)?", "")
                .replaceFirst("<.+", "");

        return AppUtils.htmlToSpanned(summary);
    }

    @Override
    protected int getLayoutRes() {
        return LayoutRes.fragment_my_bonus_deal_detail_page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looks up with getBonusDeal and falls back to findBonusDeal; if both return null, deal
        // stays null, no HTML is bound, and initViews skips loading.
        long detailScreenItemId = getItemIdArg();
        deal = ContentDao.getBonusDeal(detailScreenItemId);

        if (deal == null) {
            deal = ContentDao.findBonusDeal(detailScreenItemId);
        }
        if (deal != null) {
            bindDeal(deal);
        }
    }

    @Override
    protected void setProgressVisibility(int visibility) {
        super.setProgressVisibility(visibility);

        // Sections are filled only when progress is hidden; any other visibility value is just
        // passed to the base class.
        if (visibility == View.GONE) {
            if (!TextUtils.isEmpty(instructionsHtml)) {
                // The base URL points at the app's files directory, so relative references in the
                // HTML resolve to local files.
                instructionsWebView.loadDataWithBaseURL(
                        "file:///" + AppStorage.getFilesDirPath() + "/",
                        PostHelper.wrapHtml(instructionsHtml), "text/html", "utf-8", null);
                // Text zoom follows the system font scale percent, so web text scales like native
                // text.
                instructionsWebView.getSettings().setTextZoom(Preferences.getSystemFontScalePercent());
                instructionsSection.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(conditionsHtml)) {
                // Conditions are split: the leading text goes into the TextView, and the rest,
                // with that text removed, goes into the WebView.
                conditionsText.setText(toSpannedSummary(conditionsHtml));
                conditionsWebView.loadDataWithBaseURL(
                        "file:///" + AppStorage.getFilesDirPath() + "/",
                        cleanHtml(conditionsHtml), "text/html", "utf-8", null);
                conditionsWebView.getSettings().setTextZoom(Preferences.getSystemFontScalePercent());
                conditionsSection.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(questionsHtml)) {
                questionsHeading.setText(StringResources.bonus_deals_questions_headline);
                questionsWebView.loadDataWithBaseURL(
                        "file:///" + AppStorage.getFilesDirPath() + "/",
                        PostHelper.wrapHtml(questionsHtml), "text/html", "utf-8", null);
                questionsWebView.getSettings().setTextZoom(Preferences.getSystemFontScalePercent());
                questionsSection.setVisibility(View.VISIBLE);
            }

            // The disclaimer is shown every time progress goes GONE, even when no section has
            // content; LinkMovementMethod makes its links tappable.
            disclaimerText.setVisibility(View.VISIBLE);
            disclaimerText.setClickable(true);
            disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
            disclaimerText.setText(AppUtils.htmlToSpanned(AppInfo.getResources().getString(StringResources.bonus_deals_disclaimer)));
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        appBarOffset = verticalOffset;

        // Replays the stored scroll position so the parallax accounts for the new app bar offset.
        onScrollChange(null, 0, scrollY, 0, 0);
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    private void bindDeal(MyBonusDeal deal) {
        // The three HTML strings are prepared here before any views exist and are only used later
        // in setProgressVisibility.
        conditionsHtml = PostHelper.stripNewlines(deal.getConditions());
        instructionsHtml = PostHelper.stripNewlines(deal.getInstructions());
        questionsHtml = PostHelper.stripNewlines(deal.getQuestions());
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        conditionsSection = rootView.findViewById(ResourceIds.llConditions);
        conditionsText = rootView.findViewById(ResourceIds.tvConditions);
        conditionsWebView = rootView.findViewById(ResourceIds.wvConditions);
        instructionsSection = rootView.findViewById(ResourceIds.llInstructions);
        instructionsWebView = rootView.findViewById(ResourceIds.wvInstructions);
        questionsSection = rootView.findViewById(ResourceIds.llQuestions);
        questionsHeading = rootView.findViewById(ResourceIds.tvQuestions);
        questionsWebView = rootView.findViewById(ResourceIds.wvQuestions);
        disclaimerText = rootView.findViewById(ResourceIds.tvDisclaimer);

        isDetailActivity = getActivity() instanceof DetailActivity;
        imageContainer = rootView.findViewById(ResourceIds.flImageContainer);
        imageView = rootView.findViewById(ResourceIds.ivImage);

        ((NestedScrollView) rootView.findViewById(ResourceIds.sv)).setOnScrollChangeListener(this);

        if (deal != null) {
            // The screen's own page gets empty local content; the deal's text goes into the
            // section WebViews instead.
            loadLocalHtml("");
            new ImageLoader(deal.getDisplayImage(), imageView)
                    .into(new ImageLoader.BaseCallback() {
                        @Override
                        protected void onFinished() {
                            notifyImageLoaded();
                        }
                    });
        }
    }

    @Override
    protected int getCacheMode() {
        // -1 equals WebSettings.LOAD_DEFAULT.
        return -1;
    }

    @Override
    protected String getInitialUrl() {
        // No URL is loaded at start; all content comes from the deal's stored HTML.
        return null;
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_MY_BONUS_DEAL;
    }

    @Override
    public String getTrackingName() {
        return null;
    }

    @Override
    public boolean isTrackable() {
        // The page is excluded from tracking, so its tracking name is null.
        return false;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int _oldScrollX, int _oldScrollY) {
        this.scrollY = scrollY;

        // parallax: the image moves at half the scroll speed
        if (imageContainer != null && scrollY < imageContainer.getHeight()) {
            // Scrolls at or beyond the container height leave the last translation in place.
            // Example: scroll 120 with offset -60 in a DetailActivity gives 180, so the image
            // moves 90 px.
            scrollY = isDetailActivity ? scrollY - appBarOffset : scrollY;
            imageView.setTranslationY(scrollY / 2f);
        }
    }
}
