// Stand-in for myTarget's native ad (no reachable registry serves the SDK).
// Host hooks: new NativeAd(slotId); hostLoad(creative) keeps the creative (a JSON object with "title",
// "description", "category", "domain", "ctaText", "icon" and "image" (URLs), "video" (true for a video
// ad)) in `creative` and its assets in `banner`.
package com.my.target.nativeads;

import com.my.target.common.BaseAd;
import com.my.target.nativeads.banners.NativePromoBanner;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAd extends BaseAd {
    public String creative;
    private NativePromoBanner banner;

    public NativeAd(int slotId) {
        super(slotId);
    }

    public NativePromoBanner getBanner() {
        return banner;
    }

    public void hostLoad(String creative) throws JSONException {
        banner = new NativePromoBanner(new JSONObject(creative));
        this.creative = creative;
    }
}
