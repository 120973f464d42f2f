// Stand-in for Google Mobile Ads' AdListener: ad events, all no-ops unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** three ad events (closed, opened, loaded) under their shrunk names */
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
