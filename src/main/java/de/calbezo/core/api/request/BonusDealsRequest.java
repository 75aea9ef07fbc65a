/*
 * Request for a bonus deal list from MyBonusDealsApiService. The deal type is fixed at
 * construction, and a fixed partner id string plus a token from ApiTokenGenerator are added when
 * the request runs.
 */
package de.calbezo.core.api.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.ApiTokenGenerator;
import de.calbezo.core.api.App;
import de.calbezo.core.api.MyBonusDealsApiService;
import de.calbezo.core.api.types.BonusDealList;

public class BonusDealsRequest extends RetrofitSpiceRequest<BonusDealList, MyBonusDealsApiService> {
    protected final String dealzType;

    public BonusDealsRequest() {
        this("monsterdealz");
    }

    public BonusDealsRequest(final String lDealzType) {
        super(BonusDealList.class, MyBonusDealsApiService.class);
        dealzType = lDealzType;
    }

    /**
     * Every App value falls to the default branch, so this constructor gives "monsterdealz", the
     * same as the no-argument one.
     */
    public BonusDealsRequest(final App lApp) {
        super(BonusDealList.class, MyBonusDealsApiService.class);
        switch (lApp) {
            default:
                dealzType = "monsterdealz";
                break;
        }
    }

    @Override
    public BonusDealList loadDataFromNetwork() {
        // The token is generated inside loadDataFromNetwork, so each run sends a newly generated
        // token rather than one made when the object was built.
        return getService().getBonusDeals(dealzType,
                                 "YOUR_PARTNER_ID",
                                                   ApiTokenGenerator.generateToken());
    }
}
