// Stand-in for BidMachine's native ad (no reachable registry serves the SDK), one of its ads (BidMachineAd).
// Host hooks: new NativeAd(creativeId); hostLoad(creative) keeps the creative (a JSON object with "title",
// "description", "callToAction", "icon" and "mainImage" (URLs), "video" (true for a video ad)) in
// `creative` and its assets in fields and in the map `assets` (name -> value).
package io.bidmachine.nativead;

import io.bidmachine.BidMachineAd;
import io.bidmachine.CreativeFormat;
import io.bidmachine.ImageData;
import io.bidmachine.models.AuctionResult;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class NativeAd extends BidMachineAd<NativeAd, Object, Object, Object, Object, Object> {
    public String creative;
    public final Map<String, Object> assets = new HashMap<>();
    private String title;
    private String description;
    private String callToAction;
    private boolean video;
    private ImageData icon;
    private ImageData mainImage;
    private AuctionResult auctionResult;

    public NativeAd(String creativeId) {
        super(creativeId);
    }

    @Override
    public void hostLoad(String creative) {
        try {
            load(creative);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void load(String creative) throws JSONException {
        JSONObject json = new JSONObject(creative);
        this.creative = creative;
        for (java.util.Iterator<String> names = json.keys(); names.hasNext(); ) {
            String name = names.next();
            assets.put(name, json.get(name));
        }
        title = json.optString("title");
        description = json.optString("description");
        callToAction = json.optString("callToAction");
        video = json.optBoolean("video");
        icon = json.has("icon") ? new ImageData(json.getString("icon")) : null;
        mainImage = json.has("mainImage") ? new ImageData(json.getString("mainImage")) : null;
        auctionResult = new AuctionResult(creativeId, CreativeFormat.Native);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public boolean hasVideo() {
        return video;
    }

    public ImageData getIcon() {
        return icon;
    }

    public ImageData getMainImage() {
        return mainImage;
    }

    public AuctionResult getAuctionResult() {
        return auctionResult;
    }
}
