// Stand-in for Google Play Billing's BillingFlowParams: keeps the sku that the flow is for.
package com.android.billingclient.api;

public class BillingFlowParams {
    final String sku;

    private BillingFlowParams(String sku) {
        this.sku = sku;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String sku;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.sku = skuDetails == null ? null : skuDetails.a();
            return this;
        }

        /**
         * Ignored, as are the old sku and proration mode; only the sku reaches the flow.
         */
        public Builder setAccountId(String accountId) {
            return this;
        }

        public Builder setOldSku(String oldSku, String purchaseToken) {
            return this;
        }

        public Builder setReplaceSkusProrationMode(int mode) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku);
        }
    }
}
