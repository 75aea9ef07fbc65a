// Stand-in for com.franmontiel:attributionpresenter (AttributionPresenter; no Maven registry serves the library).
package com.franmontiel.attributionpresenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.franmontiel.attributionpresenter.entities.Attribution;
import com.franmontiel.attributionpresenter.entities.Library;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Shows a dialog listing the attributions, sorted by name. */
public class AttributionPresenter {
    private final Context context;
    private final List<Attribution> attributions;

    private AttributionPresenter(Context context, List<Attribution> attributions) {
        this.context = context;
        this.attributions = attributions;
    }

    public Dialog showDialog(String title) {
        List<String> items = new ArrayList<>();
        for (Attribution attribution : attributions) {
            List<String> lines = new ArrayList<>();
            lines.add(attribution.getName());
            lines.addAll(attribution.getCopyrightNotices());
            lines.addAll(attribution.getLicenses());
            if (attribution.getWebsite() != null) {
                lines.add(attribution.getWebsite());
            }
            items.add(TextUtils.join("\n", lines));
        }
        // Each entry is plain joined text and a tap does nothing, while the real presenter lays
        // out each attribution with its licences and opens its links on a tap.
        Dialog dialog = new AlertDialog.Builder(context).setTitle(title)
                .setItems(items.toArray(new String[0]), null).create();
        dialog.show();
        return dialog;
    }

    public static class Builder {
        private final Context context;
        private final List<Attribution> attributions = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addAttributions(Attribution... attributions) {
            this.attributions.addAll(Arrays.asList(attributions));
            return this;
        }

        public Builder addAttributions(Library... libraries) {
            for (Library library : libraries) {
                attributions.add(library.getAttribution());
            }
            return this;
        }

        public AttributionPresenter build() {
            Collections.sort(attributions, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            return new AttributionPresenter(context, attributions);
        }
    }
}
