// Stand-in for Google Play Billing's PurchasesResponseListener: given the purchases the store holds; see README.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
