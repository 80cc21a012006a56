// Stand-in for BidMachine's native ad (no reachable registry serves the SDK).
// Host hooks: new NativeAd(creativeId); hostLoad(creative) keeps the creative (a JSON object with "title",
// "description", "callToAction", "icon" and "mainImage" (URLs), "video" (true for a video ad)) in
// `creative` and its assets in fields.
package io.bidmachine.nativead;

import io.bidmachine.CreativeFormat;
import io.bidmachine.ImageData;
import io.bidmachine.models.AuctionResult;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAd {
    public final String creativeId;
    public String creative;
    private String title;
    private String description;
    private String callToAction;
    private boolean video;
    private ImageData icon;
    private ImageData mainImage;
    private AuctionResult auctionResult;

    public NativeAd(String creativeId) {
        this.creativeId = creativeId;
    }

    public void hostLoad(String creative) throws JSONException {
        JSONObject assets = new JSONObject(creative);
        this.creative = creative;
        title = assets.optString("title");
        description = assets.optString("description");
        callToAction = assets.optString("callToAction");
        video = assets.optBoolean("video");
        icon = assets.has("icon") ? new ImageData(assets.getString("icon")) : null;
        mainImage = assets.has("mainImage") ? new ImageData(assets.getString("mainImage")) : null;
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
