// Stand-in for Google Play Billing's ConsumeResponseListener (not served by any registry here): answer of consumeAsync.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
