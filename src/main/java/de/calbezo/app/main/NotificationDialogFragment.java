/*
 * Shows a notice that arrives as JSON in the text argument. It parses the notice with Gson, tracks
 * it, gives "important" notices the accent background, renders the HTML message in a WebView and
 * loads the notice image below it. A tap anywhere on the root view closes it.
 */
package de.calbezo.app.main;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import app.resources.ColorRes;
import app.resources.DrawableResources;
import app.resources.LayoutResources;
import app.resources.ResourceIds;

import de.calbezo.app.base.PostHelper;
import de.calbezo.core.api.model.Notice;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppStorage;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.ui.fragment.StyledDialogFragment;

public class NotificationDialogFragment extends StyledDialogFragment implements View.OnClickListener {
    @Override
    protected int getLayoutRes() {
        return LayoutResources.dialog_fragment_notification;
    }

    @Override
    protected void initViews(View view) {
        view.setOnClickListener(this);
        // The text argument must hold a Notice in JSON form, because the fields are used right
        // away.
        Notice notice = AppInfo.getGson().fromJson(getTextArg(), Notice.class);
        Action.NOTIFICATION_SHOWN.track(notice.toString());
        if (TextUtils.equals(notice.getLevel(), "important")) {
            view.setBackgroundColor(AppInfo.getColor(ColorRes.accent));
        }
        WebView webView = view.findViewById(ResourceIds.wv);
        AppUtils.configureWebView(webView, 0);
        // Using the app files directory as the base URL lets relative references in the message
        // resolve to local files.
        webView.loadDataWithBaseURL("file:///" + AppStorage.getFilesDirPath() + "/", PostHelper.wrapHtml(notice.getMessage()), "text/html", "utf-8", null);
        ImageLoader image = new ImageLoader(notice.getImage(), (ImageView) view.findViewById(ResourceIds.ivImage));
        // The 16 dp margin is converted to pixels; at density 2.0 it becomes 32 px.
        image.fitScreenWithMargin((int) (16 * AppInfo.getResources().getDisplayMetrics().density))
                .setPlaceholderResource(DrawableResources.default_notification)
                .execute();
    }

    @Override
    public void onClick(View v) {
        // Closes through the back-press path, as the back key does.
        handleBackPress();
    }

    @Override
    public String getTrackingName() {
        return "Notification";
    }
}
