/*
 * Request for a category list of a taxonomy. The constructor maps the given name to the taxonomy
 * sent plus an optional filter key and value. loadDataFromNetwork then picks one of two service
 * overloads by whether a positive limit was given.
 */
package de.calbezo.core.api.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.MainApiService;
import de.calbezo.core.api.types.CategoryList;

public class CategoryListRequest extends RetrofitSpiceRequest<CategoryList, MainApiService> {
    private final String taxonomy;
    private final String filter;
    private final String filterValue;
    private final int limit;

    public CategoryListRequest(final String lTaxonomy) {
        this(lTaxonomy, 0);
    }

    public CategoryListRequest(final String lTaxonomy,
                               final int lLimit) {
        super(CategoryList.class, MainApiService.class);
        // tag taxonomies are queried as "post_tag" with a filter chosen by the requested name
        if (lTaxonomy.startsWith("post_tag")) {
            taxonomy = "post_tag";
            switch (lTaxonomy) {
                case "post_tag":
                    filter = "_taxonomy_app_pushfilter";
                    break;
                case "post_tag_recommendation":
                    filter = "_taxonomy_cat_hotelrec_filter";
                    break;
                // Any other name starting with post_tag, for example "post_tag_x", still queries
                // post_tag but with a null filter, while filterValue stays "1".
                default:
                    filter = null;
            }
            filterValue = "1";
        } else if (lTaxonomy.equals("shop_top")) {
            taxonomy = "shop";
            filter = lTaxonomy;
            filterValue = "1";
        } else {
            taxonomy = lTaxonomy;
            filter = null;
            filterValue = null;
        }
        limit = lLimit;
    }

    @Override
    public CategoryList loadDataFromNetwork() {
        // With a positive limit the limit overload is used with a fixed 100 and the filter is not
        // sent; limit 0, which the one-argument constructor sets, sends taxonomy, filter and
        // filterValue, any of which but taxonomy may be null.
        return (limit > 0)
                ? getService().getCategories(taxonomy, limit, 100)
                : getService().getCategories(taxonomy, filter, filterValue);
    }
}
