// Stand-in for Google Mobile Ads' InterstitialAd: with no ad network an interstitial never loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Fails with no fill on the main looper; the listener is read when the failure is delivered. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    /** the ad itself: a() is isLoaded, c() is show */
    public final Loaded a = new Loaded();

    public static final class Loaded {
        public boolean a() {
            return false;
        }

        /** Nothing is loaded, so nothing is shown. */
        public void c() {
        }
    }
}
