// Stand-in for Google Play Billing's Purchase: reads the store's purchase JSON. The app calls its getters only by their shrunk names.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    /** original JSON */
    public final String a;
    /** signature */
    public final String b;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.a = jsonPurchaseInfo;
        this.b = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    /** orderId */
    public String a() {
        return json.optString("orderId");
    }

    /** packageName */
    public String b() {
        return json.optString("packageName");
    }

    /** sku */
    public String c() {
        return json.optString("productId");
    }

    /** purchaseTime */
    public long d() {
        return json.optLong("purchaseTime");
    }

    /** purchaseToken */
    public String e() {
        return json.optString("purchaseToken");
    }

    /** purchaseState: 1 = PURCHASED, 2 = PENDING (the JSON says 4 for a pending purchase). */
    public int f() {
        return json.optInt("purchaseState") == 4 ? 2 : 1;
    }

    /** acknowledged */
    public boolean g() {
        return json.optBoolean("acknowledged");
    }

    /** autoRenewing */
    public boolean h() {
        return json.optBoolean("autoRenewing");
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
