// Stand-in for Google Play Billing's BillingClient (not served by any registry here). It plays a Play account that
// answers UNPAID: launchBillingFlow ends in USER_CANCELED unless a test's own call lets the next purchase through
// (allowNextPurchase()). A purchase let through reaches the PurchasesUpdatedListener as OK with a Purchase for the
// launched SKU: order id, purchase token, original JSON and a signature (Base64 SHA-256 of the JSON) made from the
// request. The bought SKU stays owned until consumed: launching it again gives ITEM_ALREADY_OWNED; queryPurchases lists
// it; consumeAsync answers OK for an owned token and ITEM_NOT_OWNED otherwise. startConnection answers OK;
// querySkuDetailsAsync answers details for every asked SKU. Callbacks come on the main thread, as in the real library.
// The account (in-app purchases, owned and consumed) is shared by all clients in the process; reset() clears it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    // ---- the Play account shared by every client (static), and the test hooks ----
    private static final Map<String, Purchase> OWNED = new LinkedHashMap<>();      // token -> purchase
    private static final List<Purchase> CONSUMED = new ArrayList<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static boolean nextPurchasePaid;

    /** Test hook: the next launchBillingFlow is paid (PurchasesUpdatedListener gets OK and the Purchase). */
    public static synchronized void allowNextPurchase() {
        nextPurchasePaid = true;
    }

    /** Test hook: purchases bought and not yet consumed. */
    public static synchronized List<Purchase> getOwnedPurchases() {
        return new ArrayList<>(OWNED.values());
    }

    /** Test hook: purchases consumed so far. */
    public static synchronized List<Purchase> getConsumedPurchases() {
        return new ArrayList<>(CONSUMED);
    }

    /** Test hook: empty the account; the next purchase is unpaid again. */
    public static synchronized void reset() {
        OWNED.clear();
        CONSUMED.clear();
        nextPurchasePaid = false;
    }

    // ---- the client ----
    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        main(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        if (!ready) {
            main(() -> responseListener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                if (sku != null && !sku.isEmpty()) {
                    details.add(new SkuDetails(new JSONObject().put("productId", sku).toString()));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        final String sku = params == null ? null : params.getSku();
        if (sku == null || sku.isEmpty()) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR);
        }
        final int code;
        final List<Purchase> bought = new ArrayList<>();
        synchronized (BillingClient.class) {
            boolean paid = nextPurchasePaid;
            nextPurchasePaid = false;
            if (ownedSku(sku)) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
            } else if (paid) {
                Purchase purchase = newPurchase(sku);
                OWNED.put(purchase.getPurchaseToken(), purchase);
                bought.add(purchase);
                code = BillingResponseCode.OK;
            } else {
                code = BillingResponseCode.USER_CANCELED;
            }
        }
        main(() -> listener.onPurchasesUpdated(new BillingResult(code), bought.isEmpty() ? null : bought));
        return new BillingResult(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(null);
        }
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(new ArrayList<>(OWNED.values()));
        }
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener historyListener) {
        if (!ready) {
            main(() -> historyListener.onPurchaseHistoryResponse(disconnected(), null));
            return;
        }
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        synchronized (BillingClient.class) {
            List<Purchase> all = new ArrayList<>(CONSUMED);
            all.addAll(OWNED.values());
            for (Purchase p : all) {
                records.add(new PurchaseHistoryRecord(p.getOriginalJson(), p.getSignature()));
            }
        }
        main(() -> historyListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), records));
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String token = params.getPurchaseToken();
        final int code;
        if (!ready) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else {
            synchronized (BillingClient.class) {
                Purchase owned = token == null ? null : OWNED.remove(token);
                if (owned != null) {
                    CONSUMED.add(owned);
                }
                code = owned != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
            }
        }
        main(() -> consumeListener.onConsumeResponse(new BillingResult(code), token));
    }

    // ---- helpers ----
    private static boolean ownedSku(String sku) {
        for (Purchase p : OWNED.values()) {
            if (sku.equals(p.getSku())) {
                return true;
            }
        }
        return false;
    }

    /** Called with the class lock held. */
    private Purchase newPurchase(String sku) {
        String digits = String.format("%017d", (RANDOM.nextLong() & Long.MAX_VALUE) % 100000000000000000L);
        String orderId = "GPA." + digits.substring(0, 4) + "-" + digits.substring(4, 8) + "-"
                + digits.substring(8, 12) + "-" + digits.substring(12, 17);
        try {
            String json = new JSONObject()
                    .put("orderId", orderId)
                    .put("packageName", context.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString().replace("-", ""))
                    .put("developerPayload", "")
                    .put("acknowledged", false)
                    .toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return new Purchase(json, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
    }

    private static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
