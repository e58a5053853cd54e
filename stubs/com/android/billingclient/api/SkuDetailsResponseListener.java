// Stand-in for Google Play Billing's SkuDetailsResponseListener: given the details of the asked products; see README.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
