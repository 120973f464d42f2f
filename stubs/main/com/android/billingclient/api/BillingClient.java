// Stand-in for Google Play Billing's BillingClient: no store here, so it answers unpaid (no purchases unless a test adds one).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3;
    }

    public interface SkuType {
        String SUBS = "subs";
    }

    // Price table of the subscriptions the app offers: sku, price text, micros.
    private static final Object[][] PRICES = {
            {"1_month", "$9.99", 9_990_000L}, {"3_month", "$23.99", 23_990_000L},
            {"6_month", "$35.99", 35_990_000L}, {"12_month", "$41.40", 41_400_000L}};
    private static final List<Purchase> purchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test-only: makes the store hold this purchase, as if the user had bought it. */
    public static void addPurchaseForTest(Purchase purchase) {
        synchronized (purchases) {
            purchases.add(purchase);
        }
    }

    /** Test-only: forgets every purchase added with addPurchaseForTest. */
    public static void clearPurchasesForTest() {
        synchronized (purchases) {
            purchases.clear();
        }
    }

    private static List<Purchase> held() {
        synchronized (purchases) {
            return new ArrayList<>(purchases);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * The context is ignored.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Setup always succeeds on the main looper; onBillingServiceDisconnected is never called, and
     * endConnection sends no notice.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    /** The client stops being ready; nothing reconnects it. */
    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The sku type is ignored; before setup finishes the result holds a null list, and it carries
     * no response code to read.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(ready ? held() : null);
    }

    /**
     * Ignores the sku type and readiness; the history is the test purchases, each rebuilt from its
     * JSON and signature.
     */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener historyListener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        try {
            for (Purchase p : held()) {
                records.add(new PurchaseHistoryRecord(p.a, p.b));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e); // each Purchase already parsed this JSON
        }
        post(() -> historyListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK, ""), records));
    }

    /**
     * Details come only from the fixed price table, in table order; requested skus not in the
     * table are left out, still with OK.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (Object[] row : PRICES) {
            if (params.skus.contains(row[0])) {
                try {
                    details.add(new SkuDetails(new JSONObject().put("productId", row[0]).put("type", params.type).put("price", row[1])
                            .put("price_amount_micros", row[2]).put("price_currency_code", "USD").toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    /** The flow hands over the purchases that a test added for its sku; without one it ends as canceled. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = new ArrayList<>();
        for (Purchase p : held()) {
            if (p.c().equals(params.sku)) {
                bought.add(p);
            }
        }
        post(() -> listener.onPurchasesUpdated(bought.isEmpty() ? new BillingResult(BillingResponseCode.USER_CANCELED, "no store")
                : new BillingResult(BillingResponseCode.OK, ""), bought.isEmpty() ? null : bought));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * Always answers OK without contacting anything.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        post(() -> ackListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, "")));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
