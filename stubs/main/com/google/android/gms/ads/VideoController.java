// Stand-in for Google Mobile Ads' VideoController: the house ads here carry no video.
package com.google.android.gms.ads;

public class VideoController {
    /** hasVideoContent */
    public boolean b() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        /** a video event (end); nothing to do by default */
        public void a() {
        }
    }
}
