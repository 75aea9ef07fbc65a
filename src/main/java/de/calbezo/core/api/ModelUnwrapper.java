/*
 * Stateless shared Function for an Rx map step: hands each FixedContent to
 * ListPaging.markFixedContent and returns the same object, as getFeed does before zipping.
 */
package de.calbezo.core.api;

import de.calbezo.core.api.feedutil.ListPaging;
import de.calbezo.core.api.model.FixedContent;

import io.reactivex.functions.Function;

public final class ModelUnwrapper implements Function<FixedContent, FixedContent> {

    public static final ModelUnwrapper INSTANCE = new ModelUnwrapper();

    private ModelUnwrapper() {}

    @Override
    public FixedContent apply(FixedContent modelData) {
        ListPaging.markFixedContent(modelData);
        return modelData;
    }
}
