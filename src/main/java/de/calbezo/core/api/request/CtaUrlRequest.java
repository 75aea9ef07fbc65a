/*
 * Request that asks MyBonusDealsApiService for a call-to-action link, returned as a ShareLink,
 * built from an id, a type and a base.
 */
package de.calbezo.core.api.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.ApiTokenGenerator;
import de.calbezo.core.api.MyBonusDealsApiService;
import de.calbezo.core.api.model.ShareLink;

public class CtaUrlRequest extends RetrofitSpiceRequest<ShareLink, MyBonusDealsApiService> {
    private final String ctaId;
    private final String ctaType;
    private final String ctaBase;

    public CtaUrlRequest(final String lCtaId,
                         final String lCtaType,
                         final String lCtaBase) {
        super(ShareLink.class, MyBonusDealsApiService.class);
        ctaId = lCtaId;
        ctaType = lCtaType;
        ctaBase = lCtaBase;
    }

    @Override
    public ShareLink loadDataFromNetwork() {
        // Arguments go in the order base, id, type, then a fixed partner id string and a token
        // generated on each run, which differs from the constructor's id, type, base order.
        return getService().getCtaUrl(ctaBase, ctaId, ctaType, "YOUR_PARTNER_ID", ApiTokenGenerator.generateToken());
    }
}
