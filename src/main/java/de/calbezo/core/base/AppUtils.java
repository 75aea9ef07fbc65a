/*
 * Static helpers that the app calls directly, sharing no state beyond the constants. All
 * connectivity checks go through getNetworkInfo, which turns a null context or a refused
 * permission into null, so each check then reads as not connected. Outbound navigation builds view
 * intents, and openPlayStore and openFacebookPage fall back to or end in openUrl, which logs and
 * shows a toast instead of throwing when nothing handles the link. The rest convert HTML to
 * Spanned per API level, build a share chooser with an extra copy-link entry, trim whitespace from
 * a range, set up a WebView and read a stream into a String.
 */
package de.calbezo.core.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Utility functions for network state, intents, HTML and WebViews.
 */
public final class AppUtils {

  public static final String HEADER_REFERER = "Referer";
  public static final String MIME_HTML = "text/html";
  public static final String ENCODING_UTF8 = "utf-8";
  /**
   * One hour in milliseconds, 3,600,000.
   */
  public static final long CACHE_DURATION = TimeUnit.HOURS.toMillis(1);

  /**
   * Returns null for a null context or when the system throws SecurityException, for example
   * without the network-state permission.
   */
  public static android.net.NetworkInfo getNetworkInfo(Context context) {
    if (context == null) {
      return null;
    }
    try {
      android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);

      return cm.getActiveNetworkInfo();
    } catch (SecurityException e) {
      AppLogger.logErrorThrowable(e);
      return null;
    }
  }

  public static boolean isNetworkConnected(Context context) {
    android.net.NetworkInfo info = getNetworkInfo(context);
    return info != null && info.isConnected();
  }

  public static boolean isSlowConnection(Context context) {
    android.net.NetworkInfo info = getNetworkInfo(context);
    // True only for a mobile or mobile-DUN network whose subtype is EDGE or GPRS; a null info,
    // Wi-Fi or a faster mobile subtype gives false.
    boolean isSlowConnection =
        info != null
            && (info.getType() == android.net.ConnectivityManager.TYPE_MOBILE
            || info.getType() == android.net.ConnectivityManager.TYPE_MOBILE_DUN)
            && (info.getSubtype() == android.telephony.TelephonyManager.NETWORK_TYPE_EDGE || info
            .getSubtype() == android.telephony.TelephonyManager.NETWORK_TYPE_GPRS);
    if (isSlowConnection) {
      AppLogger.logError("User trying to upload an image while having a slow connection, type "
          + info.getSubtype());
    }
    return isSlowConnection;
  }

  public static boolean isUnmeteredConnection(Context context) {
    android.net.NetworkInfo info = getNetworkInfo(context);
    // Wi-Fi, WiMAX and Ethernet count as unmetered, and from Lollipop on a VPN does too, whatever
    // network it runs over; a null info gives false.
    return info != null
        && (info.getType() == android.net.ConnectivityManager.TYPE_WIFI
        || info.getType() == android.net.ConnectivityManager.TYPE_WIMAX
        || info.getType() == android.net.ConnectivityManager.TYPE_ETHERNET || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && info
        .getType() == android.net.ConnectivityManager.TYPE_VPN));
  }

  public static void rateApp(Context context, boolean isWatermarked) {
    if (isWatermarked) {
      // Tracking happens only when isWatermarked is true; the store opens either way, for this
      // app's own package.
      Action.APP_RATE.track();
    }
    openPlayStore(context, context.getPackageName());
  }

  public static boolean openFacebookPage(Context context, String pageId) {
    Action.OPEN_FACEBOOK.track(pageId);
    try {
      // Check if the facebook app is installed.
      context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
      openUrl(context, "fb://page/" + pageId);
      return true;
    } catch (Exception e) {
      AppLogger.logInfoThrowable(e);
      return false;
    }
  }

  public static int getIntentFlags() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
    } else {
      //noinspection deprecation
      return Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
    }
  }

  public static void openPlayStore(Context context, String packageName) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        | getIntentFlags());
    // The market scheme needs an installed store app; when no activity resolves it, the web page
    // for the same package opens through openUrl instead.
    intent.setData(parseUri("market://details?id=" + packageName));

    if (intent.resolveActivity(context.getPackageManager()) != null) {
      context.startActivity(intent);
    } else {
      openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
    }
  }

  /**
   * A null url does nothing; a link no activity can handle is logged and reported with a toast
   * rather than thrown.
   */
  public static void openUrl(Context context, String url) {
    if (url == null) {
      return;
    }
    try {
      context.startActivity(new Intent(Intent.ACTION_VIEW, parseUri(url)));
    } catch (ActivityNotFoundException e) {
      AppLogger.logErrorThrowable(e);
      ToastUtils.showToastResource(context, StringRes.app_error_open_url_failed);
    }
  }

  /**
   * Returns null for null input. From API 24 the legacy mode flag keeps the output the same as the
   * single-argument call used on older releases.
   */
  public static Spanned htmlToSpanned(String html) {
    if (html == null) {
      return null;
    } else if (Build.VERSION.SDK_INT < 24) {
      return Html.fromHtml(html);
    } else {
      return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
  }

  public static Uri parseUri(String uri) {
    return uri != null ? Uri.parse(uri) : null;
  }

  public static void shareText(Context context, int textResId, String title,
                               String prePostText, String postUrl, int errorToast) {
    // Share Intent.
    Intent intent = new Intent();
    intent.setType("text/plain");
    intent.setAction(Intent.ACTION_SEND);
    intent.putExtra(Intent.EXTRA_TITLE, title);
    intent.putExtra(Intent.EXTRA_SUBJECT, title);
    // The shared text is postUrl, prefixed by prePostText and a space when given: "Read this" and
    // u give "Read this u".
    String shareText = postUrl;
    if (prePostText != null) {
      shareText = prePostText + " " + shareText;
    }
    intent.putExtra(Intent.EXTRA_TEXT, shareText);

    List<LabeledIntent> extraIntents = new ArrayList<>();
    // The copy-link entry, labeled with this app's package, string and icon, is passed through
    // EXTRA_INITIAL_INTENTS so it appears beside the share targets.
    Intent copy = CopyToClipboardActivity.createIntent(context, postUrl, errorToast, 0);
    LabeledIntent copyIntent = new LabeledIntent(copy, context.getPackageName(),
        context.getString(StringRes.copy_link), DrawableRes.ic_content_copy_24dp);
    extraIntents.add(copyIntent);

    // Chooser Activity.
    String chooserMessage = context.getString(textResId);
    // The title is formatted with the app name only when the string contains %s.
    Intent chooserIntent = Intent.createChooser(intent,
        chooserMessage.contains("%s") ? String.format(chooserMessage, context.getString(StringRes.app_name)) : chooserMessage);
    // A non-Activity context needs NEW_TASK to start the chooser.
    if (!(context instanceof Activity)) {
      chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
        extraIntents.toArray(new Parcelable[0]));

    context.startActivity(chooserIntent);
  }

  /**
   * Returns the given range of the sequence without leading and trailing whitespace.
   */
  public static CharSequence trimWhitespace(CharSequence str, int start, int end) {
    // Moves st past leading whitespace, then moves end back past trailing whitespace but never
    // below st, so an all-whitespace range yields an empty sequence. Example: "  ab  " with 0 and
    // 6 gives st 2, end 4, result "ab".
    int st = start;
    while (st < end) {
      if (!Character.isWhitespace(str.charAt(st))) {
        break;
      }
      st++;
    }

    while (end > st) {
      if (!Character.isWhitespace(str.charAt(end - 1))) {
        break;
      }
      end--;
    }

    return str.subSequence(st, end);
  }

  public static Spanned htmlToSpannedWithHandlers(String html, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
    if (html == null) {
      return null;
    } else if (Build.VERSION.SDK_INT < 24) {
      return Html.fromHtml(html, imageGetter, tagHandler);
    } else {
      return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, tagHandler);
    }
  }

  /**
   * Common WebView configuration.
   */
  @SuppressLint({"SetJavaScriptEnabled", "SdCardPath"})
  public static void configureWebView(WebView webView, int backgroundColor) {
    webView.clearHistory();

    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setDefaultTextEncodingName(ENCODING_UTF8);
    // Text zoom follows the system font scale percentage rather than a fixed 100.
    settings.setTextZoom(Preferences.getSystemFontScalePercent());
    settings.setSupportZoom(false);
    settings.setBuiltInZoomControls(false);
    settings.setDisplayZoomControls(false);
    settings.setDomStorageEnabled(true);
    settings.setAppCacheEnabled(true);
    settings.setAppCachePath(webView.getContext().getCacheDir().getAbsolutePath());
    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    settings.setDatabaseEnabled(true);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      //noinspection deprecation,SdCardPath
      settings.setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
    }
    settings.setAllowFileAccessFromFileURLs(false);
    settings.setAllowUniversalAccessFromFileURLs(false);

    // Changing webview color using backgrounds.
    webView.setBackgroundColor(backgroundColor == 0 ? Color.argb(1, 0, 0, 0) : backgroundColor);

    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public boolean onConsoleMessage(ConsoleMessage cmsg) {
        // Every console message is logged as an error with its line and source; returning true
        // marks it handled.
        AppLogger.logError(
                "WebView Console: " + cmsg.message() + " -- From line " + cmsg.lineNumber() + " of " + cmsg.sourceId());
        return true;
      }
    });
  }

  /**
   * Reads the whole stream into a String and closes it.
   */
  public static String readStreamToString(InputStream is) throws IOException {
    // Copies in 1024-byte chunks until read returns -1, then closes the stream; toString decodes
    // with the platform default charset.
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    int len;
    while ((len = is.read(buffer)) != -1) {
      outputStream.write(buffer, 0, len);
    }
    is.close();

    return outputStream.toString();
  }
}
