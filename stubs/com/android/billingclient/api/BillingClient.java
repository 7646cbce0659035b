// Stand-in for Google Play Billing's BillingClient (not served by any registry here). It plays a Play account that
// answers UNPAID: launchBillingFlow ends in USER_CANCELED unless a test's own call lets the next purchase through
// (allowNextPurchase(), or setNextPurchaseResponse(code) for another answer). A purchase let through reaches the
// PurchasesUpdatedListener as OK with a Purchase for the launched SKU: order id, purchase token, original JSON and a
// SHA1withRSA signature (key: getSigningPublicKey()) made from the request. The bought SKU stays owned until consumed:
// launching it again gives ITEM_ALREADY_OWNED; queryPurchases lists it; consumeAsync answers OK for an owned token and
// ITEM_NOT_OWNED otherwise. startConnection answers OK (setNextSetupResponse(code) changes the next one);
// querySkuDetailsAsync answers details for every asked SKU. Callbacks come on the main thread, as in the real library.
// The account (owned and consumed purchases) is shared by all clients in the process; reset() clears it and the hooks.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    // ---- the Play account shared by every client (static), and the test hooks ----
    private static final Map<String, Purchase> OWNED = new LinkedHashMap<>();      // token -> purchase
    private static final Map<String, String> TYPE_OF = new LinkedHashMap<>();       // token -> sku type
    private static final List<Purchase> CONSUMED = new ArrayList<>();
    private static int nextPurchaseResponse = BillingResponseCode.USER_CANCELED;
    private static int nextSetupResponse = BillingResponseCode.OK;
    private static int purchaseCount;
    private static KeyPair signingKeys;

    /** Test hook: the next launchBillingFlow is paid (PurchasesUpdatedListener gets OK and the Purchase). */
    public static void allowNextPurchase() {
        setNextPurchaseResponse(BillingResponseCode.OK);
    }

    /** Test hook: the response code of the next launchBillingFlow (OK = paid); afterwards back to USER_CANCELED. */
    public static synchronized void setNextPurchaseResponse(int responseCode) {
        nextPurchaseResponse = responseCode;
    }

    /** Test hook: the response code of the next startConnection; afterwards back to OK. */
    public static synchronized void setNextSetupResponse(int responseCode) {
        nextSetupResponse = responseCode;
    }

    /** Test hook: purchases bought and not yet consumed. */
    public static synchronized List<Purchase> getOwnedPurchases() {
        return new ArrayList<>(OWNED.values());
    }

    /** Test hook: purchases consumed so far. */
    public static synchronized List<Purchase> getConsumedPurchases() {
        return new ArrayList<>(CONSUMED);
    }

    /** Test hook: the Base64 X.509 public key that verifies Purchase.getSignature() (SHA1withRSA over the JSON). */
    public static synchronized String getSigningPublicKey() {
        return Base64.encodeToString(keys().getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /** Test hook: empty the account and put the hooks back to their defaults. */
    public static synchronized void reset() {
        OWNED.clear();
        TYPE_OF.clear();
        CONSUMED.clear();
        nextPurchaseResponse = BillingResponseCode.USER_CANCELED;
        nextSetupResponse = BillingResponseCode.OK;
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

    public void endConnection() {
        ready = false;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        final int code;
        synchronized (BillingClient.class) {
            code = nextSetupResponse;
            nextSetupResponse = BillingResponseCode.OK;
        }
        ready = code == BillingResponseCode.OK;
        main(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(result(code, code == BillingResponseCode.OK ? "" : "setup failed"));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        if (!ready) {
            main(new Runnable() {
                @Override
                public void run() {
                    responseListener.onSkuDetailsResponse(disconnected(), null);
                }
            });
            return;
        }
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                if (sku == null || sku.isEmpty()) {
                    continue;
                }
                details.add(new SkuDetails(new JSONObject()
                        .put("productId", sku)
                        .put("type", params.getSkuType())
                        .put("title", sku)
                        .put("description", "")
                        .toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        if (params == null || params.getSkuDetails() == null || params.getSku().isEmpty()) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "SKU details are required");
        }
        final String sku = params.getSku();
        final int code;
        final List<Purchase> bought;
        synchronized (BillingClient.class) {
            int decided = nextPurchaseResponse;
            nextPurchaseResponse = BillingResponseCode.USER_CANCELED;
            if (ownedSku(sku)) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
                bought = null;
            } else if (decided == BillingResponseCode.OK) {
                Purchase purchase = newPurchase(sku);
                OWNED.put(purchase.getPurchaseToken(), purchase);
                TYPE_OF.put(purchase.getPurchaseToken(), params.getSkuDetails().getType());
                code = BillingResponseCode.OK;
                bought = new ArrayList<>();
                bought.add(purchase);
            } else {
                code = decided;
                bought = null;
            }
        }
        main(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result(code, code == BillingResponseCode.OK ? "" : "purchase not made"), bought);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase p : OWNED.values()) {
                if (skuType.equals(TYPE_OF.get(p.getPurchaseToken()))) {
                    list.add(p);
                }
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), list);
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener historyListener) {
        if (!ready) {
            main(new Runnable() {
                @Override
                public void run() {
                    historyListener.onPurchaseHistoryResponse(disconnected(), null);
                }
            });
            return;
        }
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        synchronized (BillingClient.class) {
            List<Purchase> all = new ArrayList<>(CONSUMED);
            all.addAll(OWNED.values());
            try {
                for (Purchase p : all) {
                    if (skuType.equals(TYPE_OF.get(p.getPurchaseToken()))) {
                        records.add(new PurchaseHistoryRecord(p.getOriginalJson(), p.getSignature()));
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        main(new Runnable() {
            @Override
            public void run() {
                historyListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), records);
            }
        });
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
                    code = BillingResponseCode.OK;
                } else {
                    code = BillingResponseCode.ITEM_NOT_OWNED;
                }
            }
        }
        main(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(result(code, code == BillingResponseCode.OK ? "" : "not consumed"), token);
            }
        });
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
        purchaseCount++;
        long time = System.currentTimeMillis();
        String packageName = context.getPackageName();
        String digest = sha256(packageName + "|" + sku + "|" + time + "|" + purchaseCount + "|" + System.nanoTime());
        String digits = digest.replaceAll("[^0-9]", "") + "00000000000000000";
        String orderId = "GPA." + digits.substring(0, 4) + "-" + digits.substring(4, 8) + "-"
                + digits.substring(8, 12) + "-" + digits.substring(12, 17);
        String token = sha256("token|" + orderId + "|" + digest) + "." + digest.substring(0, 24);
        try {
            String json = new JSONObject()
                    .put("orderId", orderId)
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", time)
                    .put("purchaseState", 0)
                    .put("purchaseToken", token)
                    .put("developerPayload", "")
                    .put("acknowledged", false)
                    .toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(keys().getPrivate());
            signer.update(json.getBytes(StandardCharsets.UTF_8));
            String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
            return new Purchase(json, signature);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized KeyPair keys() {
        if (signingKeys == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                signingKeys = generator.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return signingKeys;
    }

    private static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready");
    }

    private static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
