/*
 * An Activity used only to copy a URL: createIntent packs the URL and optional message resource
 * ids into extras, and onCreate passes them to ClipboardHelper and then finishes.
 */
package de.calbezo.core.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CopyToClipboardActivity extends Activity {

    private static final String URL_KEY = "url";
    private static final String SUCCESS_KEY = "success";
    private static final String ERROR_KEY = "error";

    public static Intent createIntent(Context context, String url, int success, int error) {
        Intent intent = new Intent(context, CopyToClipboardActivity.class);

        intent.putExtra(URL_KEY, url);

        // Ids of 0 or below are left out, so onCreate falls back to the default success and error
        // strings.
        if (success > 0) {
            intent.putExtra(SUCCESS_KEY, success);
        }

        if (error > 0) {
            intent.putExtra(ERROR_KEY, error);
        }

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClipboardHelper.copyToClipboard(this,
                getIntent().getStringExtra(URL_KEY),
                getIntent().getIntExtra(SUCCESS_KEY, R.string.success_copy_link),
                getIntent().getIntExtra(ERROR_KEY, R.string.app_error_copy_link));
        // The activity finishes right after copying, so it does not stay open.
        finish();
    }
}
