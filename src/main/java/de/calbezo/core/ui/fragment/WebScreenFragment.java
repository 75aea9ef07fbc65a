/*
 * Shows web content in a WebView placed inside a nested scroll view, with a progress view that
 * appears only after a delay. initViews binds the three views, registers the JavaScript bridge,
 * configures the WebView with ScreenWebViewClient and loads the initial URL; recreateWebView swaps
 * in a fresh WebView the same way. Content arrives through loadUrl, loadLocalHtml, loadRemoteHtml
 * or loadHtml. The client hides the progress view when a page finishes or fails, rewrites plain
 * HTTP requests to HTTPS and blanks some ad requests. Injected anchor handlers call back through
 * ScrollViewInterface, so the outer scroll view moves to the anchor rather than the WebView.
 */
package de.calbezo.core.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Keep;
import androidx.core.widget.NestedScrollView;

import app.res.LayoutIds;
import app.res.StringResources;
import app.core.res.values.ViewIds;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.AppStorage;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.util.TypefaceHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public abstract class WebScreenFragment extends ScreenFragment {

    /**
     * Delay before a requested progress view becomes visible. It is used by setProgressVisibility,
     * not for scrolling.
     */
    private static final int SCROLL_DELAY_MS = 500;

    private WebView wv;
    private View progress;
    private NestedScrollView sv;
    /**
     * True while a delayed show of the progress view is queued. Any hide request clears it, which
     * cancels that show.
     */
    private boolean progressPending;

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragment_webview;
    }

    /**
     * Derives the tracking name from the screen's name, lower-casing all but the first letter
     * of each space-separated word.
     */
    @Override
    public String getTrackingName() {
        if (getScreen() == null) {
            return null;
        }
        StringBuilder name = new StringBuilder();
        // Example: a screen named "ABOUT US" gives " A"+"bout"+" U"+"s", and the leading space is
        // cut, giving "About Us".
        for (String part : getScreen().name().split(" ")) {
            name.append(" ").append(part.substring(0, 1)).append(part.toLowerCase().substring(1));
        }
        return name.substring(1);
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void initViews(View v) {
        progress = v.findViewById(ViewIds.progress);
        sv = v.findViewById(ViewIds.sv);

        wv = v.findViewById(ViewIds.wv);
        // The bridge is registered before any page loads, so injected scripts can reach it under
        // the name ScrollView.
        wv.addJavascriptInterface(new ScrollViewInterface(), "ScrollView");
        if (getWebView() != null) {
            initWebView();
            // Defaults to the text argument, so a null or missing argument loads nothing.
            String url = getInitialUrl();
            if (url != null) {
                loadUrl(url);
            }
        }

        if (sv != null && hasBottomPadding()) {
            // The bottom padding equals the navigation bar height, so the end of the content is
            // not hidden behind the bar.
            sv.setPadding(0, 0, 0, AppInfo.getNavigationBarHeight(getActivity()));
        }
    }

    @Override
    public void onPause() {
        // The WebView is paused before super.onPause runs.
        if (getWebView() != null) {
            getWebView().onPause();
        }
        super.onPause();
    }

    private void initWebView() {
        configureWebView(getWebView());
        // Each WebView gets its own client, so the pageFinished state starts fresh after
        // recreateWebView.
        getWebView().setWebViewClient(new ScreenWebViewClient());
        setProgressVisibility(View.VISIBLE);
    }

    /** Whether the scroll view gets bottom padding for the navigation bar. */
    protected boolean hasBottomPadding() {
        return false;
    }

    protected final View getProgressView() {
        return progress;
    }

    /** @return The URL that should be loaded on screen load. Replace, if a custom one is needed. */
    protected String getInitialUrl() {
        return getTextArg();
    }

    protected final NestedScrollView getScrollView() {
        return sv;
    }

    protected final WebView getWebView() {
        return wv;
    }

    /** Replaces the {@link WebView} with a new instance at the same position. */
    protected final void recreateWebView() {
        setProgressVisibility(View.VISIBLE);

        // The layout params and child index are taken before removal, so the new WebView takes the
        // same slot and size in the parent.
        ViewGroup.LayoutParams wvParams = getWebView().getLayoutParams();
        final ViewGroup parent = (ViewGroup) getWebView().getParent();
        final int index = parent.indexOfChild(getWebView());
        parent.removeViewAt(index);

        // The new instance gets the configuration, client and progress state from initWebView, but
        // no page is loaded here.
        wv = new WebView(getActivity());
        initWebView();

        parent.addView(getWebView(), index, wvParams);
    }

    protected void showLoadError() {
        String msg = AppInfo.getResources().getString(StringResources.app_error_default);

        String html = "<br/><br/><br/><br/>"
                + "<p>"
                + "<center>" + msg + "</center>"
                + "</p>";

        // A null url takes the loadData path. This HTML has no doctype prefix, so no anchor script
        // is injected.
        loadHtml(null, html);
    }

    /** Loads HTML with the app's local directory as base URL. */
    protected final void loadLocalHtml(String html) {
        // Relative links and resources in the HTML resolve against the app's files directory.
        loadHtml("file:///" + AppStorage.getFilesDirPath() + "/", html);
    }

    protected final void loadRemoteHtml(final String url) {
        if (!TextUtils.isEmpty(url)) {
            // The fetch runs in the background. onPostExecute runs back on the main thread, where
            // the WebView may be touched.
            new AsyncTask<String, Void, String>() {

                @Override
                protected String doInBackground(String... params) {
                    try {
                        HttpURLConnection urlConnection = (HttpURLConnection) new URL(params[0]).openConnection();
                        urlConnection.setDoInput(true);
                        urlConnection.connect();

                        BufferedReader in =
                                new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        String line;
                        StringBuilder html = new StringBuilder();

                        while ((line = in.readLine()) != null) {
                            // Lines are joined with newlines again, because readLine strips them.
                            html.append(line);
                            html.append("\n");
                        }

                        in.close();
                        urlConnection.disconnect();

                        // The custom CSS is placed before the first closing head tag. A page
                        // without one is returned unchanged.
                        return html.toString().replace("</head>", TypefaceHelper.getCustomCss() + "\n</head>");

                    } catch (Exception e) {
                        AppLogger.logErrorWithMessage("Could not load html from " + params[0], e);
                    }

                    // Any failure returns null, which makes onPostExecute fall back to letting the
                    // WebView load the URL itself.
                    return null;
                }

                @Override
                protected void onPostExecute(String html) {
                    if (html != null) {
                        loadHtml(url, html);
                    } else {
                        loadUrl(url);
                    }
                }

            }.execute(url);
        }
    }

    /** Loads the given URL unless it is empty. */
    protected final void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            getWebView().loadUrl(url);
        }
    }

    @Override
    public boolean hasContent() {
        // A back press first walks the WebView history. The screen reports it handled the press
        // only while there is a page to go back to.
        if (getWebView() != null && getWebView().canGoBack()) {
            getWebView().goBack();
            return true;
        }
        return super.hasContent();
    }

    protected void setProgressVisibility(final int visibility) {
        if (getProgressView() != null) {
            // Hiding takes effect at once and clears progressPending. Showing is queued once and
            // applied after the delay only if no hide came in between. Example: show at 0 ms and
            // page finished at 200 ms means the runnable at 500 ms sees false and does nothing.
            if (visibility != View.VISIBLE) {
                progressPending = false;
                getProgressView().setVisibility(visibility);
            } else if (!progressPending && visibility != getProgressView().getVisibility()) {
                progressPending = true;
                getProgressView().postDelayed(() -> {
                    if (progressPending) {
                        getProgressView().setVisibility(visibility);
                    }
                }, SCROLL_DELAY_MS);
            }
        }
    }

    protected void configureWebView(WebView webView) {
        // The cache mode comes from getCacheMode, so subclasses can change it without overriding
        // this method.
        AppUtils.configureWebView(webView, getCacheMode());
    }

    protected int getCacheMode() {
        return 0;
    }

    /** Loads an HTML source internally. */
    protected final void loadHtml(String url, String html) {
        if (html != null) {
            // Only full documents with this exact prefix get the bridge script. Every in-page link
            // of the form href="#x" also gains onClick="scrollTo('x')", which reports the
            // element's top to ScrollViewInterface.
            if (html.startsWith("<!DOCTYPE html>")) {
                html = html.replace("</head>",
                        "<script type=\"text/javascript\">function scrollTo(id){\n" +
                                "    ScrollView.scrollTo(document.getElementById(id).getBoundingClientRect().top);\n" +
                                "}</script></head>")
                        .replaceAll("href=\"#(.*?)\"", "$0 onClick=\"scrollTo('$1')\"");
            }

            if (url != null) {
                getWebView().loadDataWithBaseURL(url, html, "text/html", "utf-8", null);
            } else {
                //noinspection deprecation
                getWebView().loadData(html, "text/html", "utf-8");
            }
            // Resets the WebView's own scroll so new content starts at its top.
            getWebView().scrollTo(0, 0);
        }
    }

    @Override
    protected int getMenuRes() {
        // In ScreenFragment.onCreateOptionsMenu, -1 fails the greater-than-zero check, so nothing
        // is inflated. clearsMenuOnCreate is true, because -1 is not 0, so the menu is cleared.
        return NO_RESOURCE;
    }

    @Override
    protected synchronized void handleEvent(AppEvent event, Intent intent) {
        switch (event) {
            // Runs on the main thread, because dispatchEventWithIntent posts handleEvent to the
            // main handler.
            case RESET_SCROLL:
                if (sv != null) {
                    sv.scrollTo(0, 0);
                }
                break;
            default:
                super.handleEvent(event, intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // WebView resumes after super.onResume().
        if (getWebView() != null) {
            getWebView().onResume();
        }
    }

    protected abstract boolean shouldOverrideUrl(WebView view, String url);

    protected void onPageLoaded(WebView view, String url) {
        setProgressVisibility(View.GONE);
    }

    private class ScreenWebViewClient extends WebViewClient {

        /**
         * Set after the first finished page and never reset, so later main-frame errors do not
         * replace shown content with the error page.
         */
        private boolean pageFinished;

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Null URLs are never overridden. Others go to the subclass, where true stops the
            // WebView from loading them.
            return url != null && WebScreenFragment.this.shouldOverrideUrl(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageFinished = true;
            WebScreenFragment.this.onPageLoaded(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Plain HTTP URLs are fetched over HTTPS by this client. An IOException is logged and
            // falls back to the default handling.
            if (url.startsWith("http://")) {
                try {
                    URLConnection connection = new URL(url.replace("http://", "https://")).openConnection();
                    return new WebResourceResponse(connection.getContentType(), connection.getContentEncoding(),
                            connection.getInputStream());
                } catch (IOException e) {
                    AppLogger.logErrorThrowable(e);
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Ad requests that carry a Referer header get an empty response.
            if (request.getRequestHeaders().containsKey("Referer")
                    && isAdUrl(request.getUrl().toString())) {
                // The empty HTML body stops the request without an error reaching the page.
                return new WebResourceResponse("text/html", "utf-8",
                        new ByteArrayInputStream("".getBytes()));
            }

            if ("http".equals(request.getUrl().getScheme())) {

                request.getUrl().getScheme();
                // Only the scheme changes. Host, path and query stay as requested.
                Uri newUrl = request.getUrl().buildUpon().scheme("https").build();

                try {
                    URLConnection connection = new URL(newUrl.toString()).openConnection();
                    return new WebResourceResponse(connection.getContentType(), connection.getContentEncoding(),
                            connection.getInputStream());
                } catch (IOException e) {
                    AppLogger.logErrorThrowable(e);
                }
            }

            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // The progress view is hidden for every error, including the ones skipped below.
            setProgressVisibility(View.GONE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppLogger.logDebug("WebView error in WebScreenFragment: " +
                        error.getDescription() + " -- " + error.getErrorCode());
                // On API 23 and above, these two error descriptions are logged only and never show
                // the error page.
                if ("net::ERR_CACHE_MISS".equals(error.getDescription().toString())) {
                    return;
                }
                if ("net::ERR_FILE_NOT_FOUND".equals(error.getDescription().toString())) {
                    return;
                }
            }

            // The error page replaces content only when the main frame fails before any page has
            // finished loading.
            if (!pageFinished && request.isForMainFrame()) {
                showLoadError();
            }
        }

        private boolean isAdUrl(String url) {
            // Matching is by substring anywhere in the URL against a fixed list of ad hosts and
            // paths. An empty URL never matches.
            return !TextUtils.isEmpty(url) &&
                    (url.contains("googlesyndication.com")
                            || url.contains("doubleclick.net")
                            || url.contains("/pagead/lvz?")
                            || url.contains("googleadservices.com"));
        }
    }

    private class ScrollViewInterface {

        /** Scrolls the ScrollView that holds the WebView to the specified Y-position. */
        @JavascriptInterface @Keep
        public void scrollTo(int anchorPosition) {
            // Bridge calls arrive from JavaScript, so the scroll is posted to the scroll view's UI
            // thread.
            sv.post(() -> {
                ViewGroup content = (ViewGroup) sv.getChildAt(0);
                int position = 0;

                // Sums the heights of the siblings above the WebView, giving the WebView's top
                // offset in the scroll content.
                for (int index = 0; index < content.getChildCount(); index++) {
                    View view = content.getChildAt(index);
                    if (view == getWebView()) {
                        break;
                    }
                    position += view.getHeight();
                }

                float density = AppInfo.getResources().getDisplayMetrics().density;
                // The anchor offset from the page is multiplied by screen density to get pixels.
                // Example: siblings of 120 and 80 px and an anchor at 50 with density 2 give 200 +
                // 100 = 300.
                sv.scrollTo(0, position + (int) (anchorPosition * density));
            });
        }
    }
}
