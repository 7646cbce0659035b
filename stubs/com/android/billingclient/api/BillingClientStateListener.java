// Stand-in for Google Play Billing's BillingClientStateListener (not served by any registry here): told when startConnection is done.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
