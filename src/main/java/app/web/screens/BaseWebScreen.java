/*
 * Decides, for each URL the web view is about to open, whether the view loads it itself or the app
 * takes over. The screen subclasses inherit this routing. shouldOverrideUrl tests its cases in a
 * fixed order and returns false only for HOLIDAY_GURU host links and linked-site links; every
 * matched case consumes the URL by opening a dialog, an activity or an email. Anything unmatched
 * reaches openLink, which opens it in the app when one of its own activities resolves the URI, and
 * otherwise goes through openInBrowser while the screen is active.
 */
package app.web.screens;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import de.calbezo.app.account.AccountActivity;
import de.calbezo.app.base.DialogScreen;
import de.calbezo.app.base.PostHelper;
import de.calbezo.app.base.Screen;
import de.calbezo.app.community.ProfileActivity;
import de.calbezo.app.details.MyBonusDealDetailActivity;
import de.calbezo.app.details.PostDetailActivity;
import de.calbezo.app.main.DealApp;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.CountryManager;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.ui.base.DrawerActivity;
import de.calbezo.core.ui.fragment.WebScreenFragment;

public abstract class BaseWebScreen extends WebScreenFragment {
    @Override
    protected boolean hasBottomPadding() {
        // This is also false while no activity is attached, because instanceof on null yields
        // false.
        return getActivity() instanceof DrawerActivity;
    }

    @Override
    protected boolean shouldOverrideUrl(WebView webView, String url) {
        // This check runs first, so same-host pages stay in the view even when they would match a
        // rule below.
        if (App.is(App.HOLIDAY_GURU) && url.contains(CountryManager.getCurrentCountry().getHost())) {
            return false;
        }
        if (url.endsWith("?type=settings")) {
            openLink(url);
            return true;
        }
        // endsWith is case-sensitive and sees any query string, so "a.JPG" or "a.jpg?w=1" falls
        // through to the later rules.
        if (url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".png") || url.endsWith(".bmp")) {
            getToolbarActivity().showFragmentOnce(DialogScreen.IMAGE.createDialog().setTextArg(url));
            return true;
        }
        // use the app variant of the user overview page
        String appUrl = url.replace("/user-uebersicht/?", "/app-user-uebersicht/?");
        // For example, ".../user-uebersicht/?type=x" becomes ".../app-user-uebersicht/?type=x". If
        // the current page already starts with the rewritten URL, the click is swallowed with no
        // action.
        if (webView.getUrl().startsWith(appUrl)) {
            return true;
        }
        // Only ids above zero count, so zero or a negative result means the URL is not a
        // bonus-deal link.
        long postId = Post.extractBonusId(appUrl);
        if (postId > 0) {
            if (App.is(App.MONSTER_DEALZ)) {
                startActivity(createIntent(MyBonusDealDetailActivity.class).putExtra("item", postId).putExtra("text", "my_bonus_deals"));
            } else {
                startActivity(createIntent(PostDetailActivity.class).putExtra("item", postId).putExtra("text", "bonus_deals"));
            }
            return true;
        }
        // The null check keeps contains from receiving null, which would throw, for countries
        // without a linked site.
        if (CountryManager.getCurrentCountry().getUrls().linkedSiteUrl != null && appUrl.contains(CountryManager.getCurrentCountry().getUrls().linkedSiteUrl)) {
            return false;
        }
        // These links are always consumed. On the ACCOUNT screen nothing opens, and elsewhere a
        // logged-in user gets AccountActivity while anyone else gets the login dialog.
        if (appUrl.contains("/app-user-uebersicht/?type") || appUrl.contains("/login") || appUrl.contains("/register")) {
            if (getScreen() != Screen.ACCOUNT) {
                if (AccountManager.isLoggedIn()) {
                    startActivity(createIntent(AccountActivity.class));
                } else if (getActivity() != null) {
                    getToolbarActivity().showDialogScreen(DialogScreen.LOGIN);
                }
            }
            return true;
        }
        if (appUrl.contains(CountryManager.getCurrentCountry().getUrls().profile)) {
            // Removes the profile prefix and then every non-digit, so a URL of the form profile +
            // "123/?x=1" yields "123". An empty result consumes the link without opening a
            // profile.
            String userNo = appUrl.replace(CountryManager.getCurrentCountry().getUrls().profile, "").replaceAll("[^0-9]*", "");
            if (!userNo.isEmpty()) {
                startActivity(createIntent(ProfileActivity.class).putExtra("item", Long.parseLong(userNo)));
            }
            return true;
        }
        if (appUrl.contains("mailto:") && getActivity() != null) {
            DealApp.sendContactEmail(CountryManager.getCurrentCountry().getContactMail(), getToolbarActivity());
            return true;
        }
        openLink(appUrl);
        return true;
    }

    private void openLink(String url) {
        if (url.startsWith("file:") || getActivity() == null)
            return;
        Uri uri = AppUtils.parseUri(url);
        // setPackage limits resolution to this app's own activities, so handler is non-null only
        // if the app itself can view the URI.
        ComponentName handler = new Intent(Intent.ACTION_VIEW, uri).setPackage(getActivity().getPackageName())
                .resolveActivity(getActivity().getPackageManager());
        boolean hasHandler = handler != null;
        boolean isPostUrl = false;
        if (uri != null) {
            if (hasHandler && uri.getPathSegments() != null && !uri.getPathSegments().isEmpty()) {
                // A first path segment of go or goto, in any case, counts as no handler; for
                // example, "/GoTo/abc" takes the browser path.
                hasHandler = !uri.getPathSegments().get(0).matches("(?i)go(to)?");
            }
            // A path such as "/x" marks a post, while an empty path or a bare "/" does not.
            if (uri.getPath() != null && !uri.getPath().isEmpty() && !uri.getPath().contentEquals("/")) {
                isPostUrl = true;
            }
        }
        if (isPostUrl && hasHandler) {
            PostHelper.openShareUrl(url, getToolbarActivity());
        } else if (isActive()) {
            openInBrowser(url);
        }
    }

    /**
     * Subclasses may override this method. A URL_GO action is recorded before the URL is handed to
     * PostHelper.
     */
    protected void openInBrowser(String url) {
        Action.URL_GO.track(url);
        PostHelper.openShareUrl(url, getToolbarActivity());
    }
}
