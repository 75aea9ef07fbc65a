/*
 * Detail page that shows a deal by loading its remote URL, with an appView=1 query parameter
 * added, into the WebView inherited from PostDetailPage. A progress bar follows the WebView's
 * loading progress. showPost is the entry point, and renderContent, initPageViews and bindPost are
 * overridden empty, so those parent hooks do nothing on this page. The contentLoaded flag makes
 * the URL load at most once per page instance.
 */
package de.calbezo.app.details;

import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.shared.ui.LayoutRes;
import app.resources.ResourceIds;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.UrlBuilder;
import de.calbezo.core.ui.base.IScreen;

public class HolidayGuruDealDetailPage extends PostDetailPage {

    private View progressParent;
    private ProgressBar progressBar;
    /**
     * Set only after loadRemoteHtml has been called, so repeated showPost calls do not reload the
     * page.
     */
    private boolean contentLoaded = false;

    private void loadDeal(Post deal) {
        if (!TextUtils.isEmpty(deal.getUrl())) {
            String dealUrl = UrlBuilder.buildUrlWithParam(deal.getUrl(), "appView", "1").toString();

            // If the WebView does not exist yet, nothing is loaded and contentLoaded stays false,
            // so a later showPost can still load the deal.
            if (getWebView() != null && !contentLoaded) {
                loadRemoteHtml(dealUrl);
                contentLoaded = true;
            }
        } else {
            // A deal with a null or empty URL shows the load error instead of a page.
            showLoadError();
        }
    }

    @Override
    protected int getLayoutRes() {
        return LayoutRes.fragment_holidayguru_deal_detail_page;
    }

    @Override
    public IScreen getScreen() {
        return Screen.HOLIDAYGURU_DETAILS;
    }

    @Override
    protected void configureWebView(WebView wv) {
        super.configureWebView(wv);

        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Forwards the page's console output to the debug log; returning true marks the
                // message as handled.
                AppLogger.logDebug("WebView Console: " + cm.message() + " -- From line "
                        + cm.lineNumber() + " of " + cm.sourceId());

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress can arrive before initViews has looked up the views, so updates are
                // dropped until both exist.
                if (progressBar != null && progressParent != null) {
                    // The bar starts indeterminate and switches to determinate at the first
                    // progress above 0.
                    if (newProgress > 0 && progressBar.isIndeterminate()) {
                        progressBar.setIndeterminate(false);
                    }

                    // Bar and container stay visible below 100 and are hidden at exactly 100; the
                    // progress value is set either way.
                    if (newProgress < 100) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressParent.setVisibility(View.VISIBLE);
                    } else if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                        progressParent.setVisibility(View.GONE);
                    }

                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        if (getWebView() != null) {
            initPageViews(getWebView());
        }

        // Looked up after super.initViews; progress events received before this point are ignored
        // by the null check in onProgressChanged.
        progressParent = view.findViewById(ResourceIds.progress_parent);
        progressBar = view.findViewById(ResourceIds.progressBar);
    }

    @Override
    protected void showPost(Post deal) {
        loadDeal(deal);
    }

    @Override
    protected void renderContent(Post deal, String url) {

    }

    @Override
    protected void initPageViews(View view) {

    }

    @Override
    protected void bindPost(Post deal) {

    }
}
