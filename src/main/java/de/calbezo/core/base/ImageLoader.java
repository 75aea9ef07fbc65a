/*
 * Wraps a Picasso request in a small builder. A constructor picks the source and records whether
 * one exists, the chained setters configure placeholder, error image, size, transformation and tag
 * on the one RequestCreator, and into or execute start the load into the ImageView. An optional
 * placeholder view is shown while a real source loads and is hidden by ViewHidingCallback once the
 * load succeeds or fails. Relative image paths get the static baseUrl in front, so setBaseUrl must
 * be called before such loaders are built.
 */
package de.calbezo.core.base;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class ImageLoader {

    /**
     * Read when the (String, ImageView) constructor runs; later setBaseUrl calls leave loaders
     * already built unchanged.
     */
    private static String baseUrl;
    private final RequestCreator request;
    /**
     * False for a null URL or Uri or a resource id of 0 or less; it decides how placeholders and
     * callbacks are handled.
     */
    private final boolean hasSource;
    private final ImageView imageView;
    private View placeholderView;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static Picasso getPicasso() {
        Picasso picasso = Picasso.get();
        // Logging on the shared Picasso instance is set again on each call to match AppLogger's
        // debug flag.
        picasso.setLoggingEnabled(AppLogger.isDebugEnabled());
        return picasso;
    }

    public static void loadImage(String url, ImageView imageView, View placeholder, int placeholderResource, Object tag) {
        loadImage(url, imageView, placeholder, placeholderResource, tag, null);
    }

    public static void loadImage(String url, ImageView imageView, View placeholder, int placeholderResource, Object tag, Transformation transformation) {
        ImageLoader imageLoader = new ImageLoader(url, imageView)
                .setPlaceholderView(placeholder);
        // A value of 0 or less means no placeholder resource.
        if (placeholderResource > 0) {
            imageLoader.setPlaceholderResource(placeholderResource);
        }
        if (transformation != null) {
            imageLoader.transform(transformation);
        }
        if (tag != null) {
            imageLoader.tag(tag);
        }
        imageLoader.execute();
    }

    public ImageLoader(String url) {
        // There is no ImageView, so into shows nothing; this form is meant for get().
        this.request = getPicasso().load(url);
        this.imageView = null;
        this.hasSource = url != null;
    }

    public ImageLoader(Uri uri, ImageView imageView) {
        this.request = getPicasso().load(uri);
        this.imageView = imageView;
        this.hasSource = uri != null;
    }

    public ImageLoader(int resource, ImageView imageView) {
        this.request = getPicasso().load(resource);
        this.imageView = imageView;
        this.hasSource = resource > 0;
    }

    /**
     * Null or empty input gives a null Uri and so no source. Paths starting with http or file are
     * used as given; anything else is appended to baseUrl, e.g. "img/a.png" becomes baseUrl +
     * "img/a.png".
     */
    public ImageLoader(String urlPart, ImageView imageView) {
        this(
            TextUtils.isEmpty(urlPart)
                ? null
                : AppUtils.parseUri(urlPart.startsWith("http") || urlPart.startsWith("file")
                    ? urlPart : baseUrl + urlPart
            ),
            imageView
        );
    }

    public void execute() {
        into(null);
    }

    public static void cancelTag(String tag) {
        getPicasso().cancelTag(tag);
    }

    public ImageLoader setPlaceholderView(View view) {
        this.placeholderView = view;
        return this;
    }

    public ImageLoader setPlaceholderResource(int placeholderResource) {
        if (hasSource) {
            // With a real source the ImageView stays empty while loading, and any placeholder view
            // covers it; without one the resource is shown directly. In both cases it also serves
            // as the error image.
            request.placeholder((Drawable) null);
        } else {
            request.placeholder(placeholderResource);
        }
        request.error(placeholderResource);
        return this;
    }

    public ImageLoader setErrorResource(int errorResource) {
        request.placeholder(errorResource).error(errorResource);
        return this;
    }

    public ImageLoader fitScreenWithMargin(int screenMargin) {
        // The margin applies on both sides, e.g. a 1080x2400 screen with margin 20 targets
        // 1040x2360.
        resize(AppInfo.getResources().getDisplayMetrics().widthPixels - 2 * screenMargin, AppInfo.getResources().getDisplayMetrics().heightPixels - 2 * screenMargin);
        return this;
    }

    private ImageLoader resize(int targetWidth, int targetHeight) {
        // Only the shorter target side is set and the other is passed as 0, so Picasso keeps the
        // aspect ratio: 1040x2360 gives resize(1040, 0) and 2360x1040 gives resize(0, 1040).
        boolean hasBoundedSize = targetWidth < targetHeight;
        request.resize(hasBoundedSize ? targetWidth : 0, hasBoundedSize ? 0 : targetHeight);
        return this;
    }

    public ImageLoader transform(Transformation transform) {
        request.transform(transform);
        return this;
    }

    public ImageLoader tag(Object tag) {
        request.tag(tag);
        return this;
    }

    public Bitmap get() {
        try {
            // Blocks until loaded, and Picasso throws if this is called on the main thread; an
            // IOException is logged and yields null.
            return request.get();
        } catch (IOException e) {
            AppLogger.logWarningThrowable(e);
            return null;
        }
    }

    public void into(final Callback callback) {
        if (imageView != null) {
            // Cleared first so the previous image is not shown during the new load.
            imageView.setImageDrawable(null);
            // The placeholder view is shown only when something will load and later hide it.
            if (placeholderView != null && hasSource) {
                placeholderView.setVisibility(View.VISIBLE);
                request.into(imageView, new ViewHidingCallback(placeholderView, callback));
            } else {
                if (placeholderView != null) {
                    placeholderView.setVisibility(View.INVISIBLE);
                }
                if (callback != null) {
                    request.into(imageView, callback);
                } else {
                    request.into(imageView);
                }
            }
        }
        // Without a source the callback also receives onError(null), whether or not an ImageView
        // was set.
        if (!hasSource && callback != null) {
            callback.onError(null);
        }
    }

    /**
     * Sends success and error both to onFinished; errors are also logged at debug level.
     */
    public static abstract class BaseCallback implements Callback {

        protected abstract void onFinished();

        @Override
        public void onSuccess() {
            onFinished();
        }

        @Override
        public void onError(Exception e) {
            onFinished();
            AppLogger.logDebugThrowable(e);
        }
    }

    /**
     * onSuccess does nothing, so subclasses only have to implement onError.
     */
    public static abstract class SuccessCallback implements Callback {

        @Override
        public void onSuccess() {}
    }

    public static class ViewHidingCallback extends BaseCallback {

        /**
         * Held weakly so a pending request does not keep the placeholder view alive.
         */
        private final WeakReference<View> viewRef;
        private final com.squareup.picasso.Callback callback;

        ViewHidingCallback(View view, com.squareup.picasso.Callback callback) {
            this.viewRef = new WeakReference<>(view);
            this.callback = callback;
        }

        @Override
        protected void onFinished() {
            if (viewRef.get() != null) {
                viewRef.get().setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onSuccess() {
            // The caller's callback runs before the placeholder view is hidden.
            if (callback != null) {
                callback.onSuccess();
            }
            super.onSuccess();
        }

        @Override
        public void onError(Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
            super.onError(e);
        }
    }
}
