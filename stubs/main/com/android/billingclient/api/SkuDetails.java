// Stand-in for Google Play Billing's SkuDetails: reads the store's product JSON (field a).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    public final JSONObject a;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.a = new JSONObject(jsonSkuDetails);
    }

    /** sku */
    public String a() {
        return a.optString("productId");
    }

    /** price */
    public String c() {
        return a.optString("price");
    }

    /** priceAmountMicros */
    public long d() {
        return a.optLong("price_amount_micros");
    }
}
