/*
 * Runs without a layout and takes the first clipboard item that matches a web URL. If
 * ImageProvider accepts it as an image URL, it is returned as the data of a RESULT_OK intent.
 * Otherwise the activity shows the paste error and finishes without setting a result.
 */
package de.calbezo.core.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;

public class UrlFromClipboardActivity extends Activity {

    public static final String ACTION_GET_URL_FROM_CLIPBOARD = "action_get_url_from_clipboard";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        String pastedText = ClipboardHelper.pasteFromClipboard(this, Patterns.WEB_URL, StringResources.success_paste_link, StringResources.app_error_paste_link);

        if (pastedText != null && ImageProvider.isImageUrl(pastedText)) {

            Intent intent = new Intent(ACTION_GET_URL_FROM_CLIPBOARD, AppUtils.parseUri(pastedText));
            setResult(Activity.RESULT_OK, intent);

        } else {
            ToastUtils.showToastResource(this, StringResources.app_error_paste_link);
        }

        finish();

    }

}
