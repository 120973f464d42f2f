// Stand-in for Google Mobile Ads' AdLoader: with no ad network it hands one plain text house ad to its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
    private volatile boolean loading;

    private AdLoader(Builder builder) {
        nativeListener = builder.nativeListener;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Delivers the house ad on the main looper; loading is over by the time the listener runs. */
    public void loadAd(AdRequest request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            if (nativeListener != null) {
                nativeListener.onUnifiedNativeAdLoaded(new HouseAd());
            }
        });
    }

    /** Text only: no icon, media, rating, store, price or advertiser. */
    private static final class HouseAd extends UnifiedNativeAd {
        private final VideoController videoController = new VideoController();

        @Override public String getHeadline() { return "Your ad here"; }
        @Override public String getBody() { return "A house ad: no ad network is reachable."; }
        @Override public NativeAd.Image getIcon() { return null; }
        @Override public String getCallToAction() { return "Learn more"; }
        @Override public String getAdvertiser() { return null; }
        @Override public Double getStarRating() { return null; }
        @Override public String getStore() { return null; }
        @Override public String getPrice() { return null; }
        @Override public VideoController getVideoController() { return videoController; }
    }

    public static class Builder {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        // The house ad never fails and has no options to apply.
        public Builder withAdListener(AdListener adListener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
