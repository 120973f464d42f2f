// Stand-in for Google Mobile Ads' UnifiedNativeAd: a native ad's assets (getters under their shrunk names); null where the ad has none.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

public abstract class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    /** headline */
    public abstract String a();

    /** body */
    public abstract String c();

    /** icon */
    public abstract NativeAd.Image d();

    /** call to action */
    public abstract String e();

    /** advertiser */
    public abstract String f();

    /** star rating */
    public abstract Double g();

    /** store */
    public abstract String h();

    /** price */
    public abstract String i();

    /** video controller */
    public abstract VideoController j();
}
