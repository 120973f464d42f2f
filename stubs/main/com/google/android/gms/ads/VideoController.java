// Stand-in for Google Mobile Ads' VideoController: the house ads here carry no video.
package com.google.android.gms.ads;

public class VideoController {
    public boolean hasVideoContent() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        /** Nothing to do by default. */
        public void onVideoEnd() {
        }
    }
}
