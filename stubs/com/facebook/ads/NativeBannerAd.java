// Stand-in for Meta Audience Network, which no reachable registry serves: only what the project calls.
// Host hook: load(creative) keeps the JSON creative in the field "creative" and its assets in
// "assets", keyed by the getter names without "get" (adHeadline, adBodyText, adIcon, ...).
package com.facebook.ads;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(String placementId) {
        super(placementId);
    }
}
