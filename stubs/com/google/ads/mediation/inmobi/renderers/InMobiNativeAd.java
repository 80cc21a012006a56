/*
 * Stand-in for the native renderer of Google Mobile Ads' InMobi mediation adapter (an AAR no reachable
 * registry serves): it holds the InMobi native ad it loaded (the host gives it); a Google native ad loaded
 * through it keeps the renderer.
 */
package com.google.ads.mediation.inmobi.renderers;

import com.inmobi.ads.InMobiNative;

public class InMobiNativeAd {

    private final InMobiNative inMobiNative;

    public InMobiNativeAd(InMobiNative inMobiNative) {
        this.inMobiNative = inMobiNative;
    }
}
