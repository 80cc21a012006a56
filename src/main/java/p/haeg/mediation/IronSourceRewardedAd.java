/*
 * Extracts the server payload of a rewarded ad and parses it into JSON so the creative id and
 * whether it carries video can be reported. setRef does the work once: for AdSdk.IRONSOURCE it
 * searches the current activity by reflection for an AdData and reads its server data, for other
 * SDKs it pulls a string through AdDataExtractor using the configured key and md value. The
 * payload's URL-encoded adMarkup is decoded and replaced by its parsed JSON, then the first bid
 * supplies creativeId and is scanned by parseVideoSource. onDestroy clears the parsed data so a
 * later setRef can parse again.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IronSourceRewardedAd extends BaseAdData<Object> {

    /**
     * Not final: clear replaces it, through initAdWrapper, with the current IronSource rewarded
     * adapter config.
     */
    public IronSourceConfig2 adWrapper;

    @Nullable
    public String creativeId = null;

    @Nullable
    public JSONObject rewardedData;

    public final AdSdk adSdk;
    public final AdFormat adFormat;

    public final String placementKey;
    /**
     * Set only by parseVideoSource and never reset to false, not even in onDestroy.
     */
    public boolean hasVideo = false;

    public IronSourceRewardedAd(IronSourceConfig2 adWrapper, AdSdk adSdk, AdFormat adFormat, String placementKey) {
        this.adWrapper = adWrapper;
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        this.placementKey = placementKey;
    }

    @Override
    public void setRef(@NonNull WeakReference<Object> objectWeakReference) {
        // Once a payload has been parsed, later calls are ignored until onDestroy nulls
        // rewardedData.
        if (rewardedData != null) {
            return;
        }
        String adObject = null;
        if (adSdk == AdSdk.IRONSOURCE) {
            Object activityObject = CurrentActivityHolder.INSTANCE.getCurrentActivity();
            // If no AdData is found from the current activity, nothing is parsed and a later call
            // can try again.
            AdData savedAdData = ReflectionUtils.findObject(AdData.class, activityObject, 3);
            if (savedAdData != null) {
                adObject = savedAdData.getServerData();
            } else {
                return;
            }
        } else {
            // The config key is a format string with this ad's placement key substituted, e.g. a
            // key "rv_%s" with placement "main" gives "rv_main".
            String placementKey = String.format(adWrapper.getConfig().getKey(), this.placementKey);
            int md = adWrapper.getConfig().getActualMd(adSdk, adFormat);
            ReflectionResult<String> reflectionResult = AdDataExtractor.extract(AdObjectType.IRONSOURCE_REWARDED_CID, objectWeakReference.get(), placementKey, md);
            if (reflectionResult != null) {
                adObject = reflectionResult.getObject();
            }
        }
        // An empty or null payload leaves rewardedData null, so the next setRef retries.
        if (!TextUtils.isEmpty(adObject)) {
            try {
                this.rewardedData = new JSONObject(adObject);
                // A missing adMarkup decodes to an empty string, and new JSONObject("") then
                // throws JSONException, which is logged; rewardedData is already set by then, so
                // later calls return early.
                adObject = URLDecoder.decode(rewardedData.optString("adMarkup", ""), "utf-8");
                this.rewardedData.put("adMarkup", new JSONObject(adObject));

                if (this.rewardedData.getJSONObject("adMarkup").has("seatbid") && this.rewardedData.getJSONObject("adMarkup").getJSONObject("seatbid").has("bid")) {
                    JSONArray bid = this.rewardedData.getJSONObject("adMarkup").getJSONObject("seatbid").getJSONArray("bid");
                    if (bid.length() > 0) {
                        JSONObject bidJSON = bid.getJSONObject(0);
                        // Prefers creativeId and falls back to crid; optString yields an empty
                        // string when the chosen key is absent.
                        this.creativeId = bidJSON.optString(!bidJSON.has("creativeId") ? "crid" : "creativeId");
                        parseVideoSource(bidJSON);
                    }
                }
            } catch (JSONException | UnsupportedEncodingException e) {
                Logger2.log(e);
            }
        }
    }

    @NonNull
    @Override
    public AdContentType getType() {
        // Reports UNKNOWN whenever no video source was found.
        return hasVideo ? AdContentType.VIDEO : AdContentType.UNKNOWN;
    }

    @NonNull
    @Override
    public String getVersion() {
        return creativeId;
    }

    @Override
    public @Nullable AdFormatType getJsonConfig() {
        return AdFormatType.REWARDED_AD_JSON;
    }

    @Override
    public Object getData() {
        return rewardedData;
    }

    @Override
    public void onDestroy() {
        rewardedData = null;
        creativeId = null;
    }

    public final void initAdWrapper() {
        adWrapper = (IronSourceConfig2) AdConfigManager.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.REWARDED);
    }

    public final void parseVideoSource(JSONObject rewardedDataJson) {
        try {
            // A missing level anywhere in ext.videoData.videoSource throws, is logged, and leaves
            // hasVideo unchanged.
            JSONObject videoID = rewardedDataJson.getJSONObject("ext")
                    .getJSONObject("videoData")
                    .getJSONObject("videoSource");

            Iterator<String> qualityIterator = videoID.keys();
            while (qualityIterator.hasNext()) {
                String qualityName = qualityIterator.next();
                Object qualityResolution = videoID.get(qualityName);

                // An entry counts as video if it is a non-empty string or any non-string value,
                // such as a nested object; e.g. {"hd":"","sd":"u"} sets hasVideo because of sd.
                if (qualityResolution instanceof String) {
                    if (!((String) qualityResolution).isEmpty()) {
                        hasVideo = true;
                    }
                } else {
                    hasVideo = true;
                }
            }
        } catch (Exception e) {
            Logger2.log(e);
        }
    }

    @Override
    public void clear() {
        // Only the adapter config is refreshed; parsed data stays until onDestroy.
        initAdWrapper();
    }
}
