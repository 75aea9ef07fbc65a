package de.calbezo.core.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import de.calbezo.core.base.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter that shows a given list unfiltered and bolds the parts that match the query.
 */
public class SuggestionsAdapter<T> extends ArrayAdapter<T> {

    /**
     * True if any query word starts the item or follows a non-word character in it. For "new
     * york", query "yo" matches, "ork" does not, and an empty query gives false.
     */
    public static boolean matchesQuery(String item, String query) {
        for (String queryWord : query.trim().toLowerCase().split(QUERY_SEPARATOR_REGEX)) {
            if (!queryWord.isEmpty()) {
                boolean startsWith = item.toLowerCase().startsWith(queryWord);
                boolean contains = !startsWith && createMatcher(item, queryWord, false).find();
                if (startsWith || contains) return true;
            }
        }
        return false;
    }

    /**
     * Anything but lowercase letters, digits and the listed extra characters splits a query into
     * words.
     */
    private static final String QUERY_SEPARATOR_REGEX = "[^a-z0-9\u00e4\u00f6\u00fc\u00df]+";

    private final String query;
    private final List<T> items;

    public SuggestionsAdapter(Context context, String query, List<T> items) {
        super(context, android.R.layout.simple_list_item_1, items);
        // The query is stored trimmed and lowercased, so getView can split it directly.
        this.query = query.trim().toLowerCase();
        this.items = items;
    }

    /**
     * Has no query, so getView leaves the text as it is.
     */
    public SuggestionsAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
        query = null;
        items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();
                result.count = items.size();
                result.values = items;
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (query != null && items != null) {
            String item = items.get(position).toString();
            android.widget.TextView view = (android.widget.TextView) super.getView(position, convertView, parent);

            for (String queryWord : query.split(QUERY_SEPARATOR_REGEX)) {
                if (!queryWord.isEmpty()) {
                    // Bolds each occurrence that follows a separator, for example "New Berlin"
                    // with "ber" gives "New <b>Ber</b>lin".
                    item = createMatcher(item, queryWord, false)
                            .replaceAll("$1" + wrapBold("$2"));

                    // if item starts with query, make the full query word bold
                    // (the highlight might not have caught all because of the leading character)
                    if (item.toLowerCase().startsWith(queryWord)) {
                        // The first match is at index 0 here, so the start of "Berlin" becomes
                        // "<b>Ber</b>lin".
                        item = createMatcher(item, queryWord, true)
                                .replaceFirst(wrapBold("$0"));
                    }
                }
            }
            item = item.replace(BOLD_START, "<b>").replace(BOLD_END, "</b>");
            view.setText(AppUtils.htmlToSpanned(item));
            return view;
        } else {
            return super.getView(position, convertView, parent);
        }
    }

    /**
     * Markers that no query word can match; getView turns them into bold tags at the end.
     */
    private static final String BOLD_START = "\u0001";
    private static final String BOLD_END = "\u0002";

    private static String wrapBold(String text) {
        return BOLD_START + text + BOLD_END;
    }

    /**
     * With start false the word must follow a non-word character, which group 1 keeps in place;
     * with start true it may match anywhere.
     */
    private static Matcher createMatcher(String item, String queryWord, boolean start) {
        if (start) {
            return Pattern.compile(Pattern.quote(queryWord), Pattern.CASE_INSENSITIVE)
                    .matcher(item);
        }
        return Pattern.compile("([^a-z0-9\u00e4\u00f6\u00fc\u00df])(" + Pattern.quote(queryWord) + ")", Pattern.CASE_INSENSITIVE)
                .matcher(item);
    }

}
