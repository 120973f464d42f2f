package com.welralix.android.vpn;

public final class PurchaseInfo {
    /**
     * false until set.
     */
    public boolean pro = false;
    private boolean acknowledged;
    public String productId = null;
    public String orderId;
    public long purchaseTime;
    public int purchaseState;
    public String purchaseToken;
    public boolean autoRenewing;
    public String signature;
    public String packageName;
    public String purchaseData;
    public boolean sessionActive;

    /**
     * One "name : value" pair per line for every field up to packageName, including the private acknowledged flag;
     * null fields print as "null".
     */
    @Override
    public final String toString() {
        return "isPro : " + pro + "\norderId : " + orderId + "\nproductId : " + productId + "\npurchaseTime : " +
                purchaseTime + "\npurchaseState : " + purchaseState + "\npurchaseToken : " + purchaseToken + "\nautoRenewing : " +
                autoRenewing + "\nacknowledged : " + acknowledged + "\nsignature : " + signature + "\npackageName : " +
                packageName;
    }
}
