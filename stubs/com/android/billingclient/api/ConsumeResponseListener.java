// Stand-in for Google Play Billing's ConsumeResponseListener: told that a purchase was consumed; see README.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
