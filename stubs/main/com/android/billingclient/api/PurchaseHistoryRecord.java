// Stand-in for Google Play Billing's PurchaseHistoryRecord: reads the store's purchase JSON (field a).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHistoryRecord {
    public final String a;
    private final JSONObject json;

    /** The signature is the store's; the app never reads it back. */
    public PurchaseHistoryRecord(String jsonPurchaseInfo, String signature) throws JSONException {
        this.a = jsonPurchaseInfo;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    /** sku */
    public String a() {
        return json.optString("productId");
    }

    /** purchaseTime */
    public long b() {
        return json.optLong("purchaseTime");
    }

    /** purchaseToken */
    public String c() {
        return json.optString("purchaseToken");
    }
}
