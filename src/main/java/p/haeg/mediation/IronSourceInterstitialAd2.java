/*
 * Extracts an ironSource interstitial bid from its ad markup and exposes its creative id and any
 * MRAID markup. setRef gets a JSON holding "adMarkup" in one of two ways. When ironSource is the
 * mediator, it comes from ironSource's AdData found in the current activity; otherwise it comes
 * from reflection on the ad object using the configured key. setRef then URL-decodes the markup
 * and keeps the first bid of seatbid.bid. parseVideoSource switches the markup type to MRAID when
 * that bid carries a video MRAID source, and onDestroy drops the parsed state and destroys the
 * context.
 */
package p.haeg.mediation;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.utils.IronSourceAES;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class IronSourceInterstitialAd2 extends BaseAdData<Object> {

    public JSONObject adJson = null;
    public String creativeId = null;
    public String mraidMarkup = null;
    /**
     * Stays JSON unless parseVideoSource finds a non-empty mraid string.
     */
    public AdMarkupType2 adType = AdMarkupType2.JSON;
    public IronSourceConfig adController;
    public AdNetworkParams adContext;

    public IronSourceInterstitialAd2(IronSourceConfig adController, AdNetworkParams adContext) {
        this.adController = adController;
        this.adContext = adContext;
    }


    @Override
    public void clear() {
        initController();
    }

    @Override
    public void setRef(@NonNull WeakReference<Object> adObjectRef) {
        // Returns early once a bid is parsed, so later setRef calls keep the first ad's data.
        if (adJson != null) return;
        try {
            JSONObject adData = adContext.getMediatorExtraData().getMediatorSdk() == AdSdk.IRONSOURCE ? fetchIronSourceData() : fetchAdJson(adObjectRef);
            // A missing "adMarkup" key gives an empty string, which returns below; a null adData
            // fails here, and the catch logs it.
            String json = URLDecoder.decode(adData.optString("adMarkup"), "utf-8");
            if (TextUtils.isEmpty(json)) return;

            JSONObject markupJson = new JSONObject(json);
            // Only bid index 0 is used; an empty bid array leaves adJson null, so a later setRef
            // call can try again.
            if (markupJson.has("seatbid") && markupJson.getJSONObject("seatbid").has("bid")) {
                JSONArray markupArray = markupJson.getJSONObject("seatbid").getJSONArray("bid");
                if (markupArray.length() > 0) {
                    adJson = markupArray.getJSONObject(0);
                    // Bids without "creativeId" carry the id under "crid"
                    creativeId = adJson.has("creativeId") ? adJson.optString("creativeId") : adJson.optString("crid");
                    parseVideoSource();
                }
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    public final JSONObject fetchAdJson(WeakReference<Object> adObjectRef) {
        JSONObject adDataJson = null;
        try {
            int md = adController.getRaw().getActualMd(adContext.getMediatorExtraData().getMediatorSdk(), adContext.getMediatorExtraData().getAdFormat());
            // The configured key is a format pattern filled with the placement_id bundle value, so
            // a key of "ad_%s" with placement "P1" gives the field name "ad_P1".
            String fieldName = String.format(adController.getRaw().getKey(), adContext.getMediatorExtraData().getBundleOrDefault("placement_id"));
            ReflectionResult<String> extract = AdDataExtractor.extract(AdObjectType.IRONSOURCE_INTERSTITIAL_CID, adObjectRef.get(), fieldName, md);
            // Any failure, including a null extracted string, is logged and null is returned,
            // which makes setRef's optString call throw and be caught there.
            adDataJson = new JSONObject(extract.getObject());
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return adDataJson;
    }

    public final void parseVideoSource() {
        try {
            // A missing ext, videoData or videoSource object gives a NullPointerException that is
            // logged here, leaving adType unchanged.
            mraidMarkup = adJson.optJSONObject("ext").optJSONObject("videoData").optJSONObject("videoSource").optString("mraid");
            if (!TextUtils.isEmpty(mraidMarkup)) {
                adType = AdMarkupType2.MRAID;
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    public final JSONObject fetchIronSourceData() {
        // Searches fields reachable from the current activity for ironSource's AdData instance.
        AdData adData = ReflectionUtils.findField(AdObjectType.IRONSOURCE_INTERSTITIAL_DATA, AdData.class, CurrentActivityHolder.INSTANCE.getCurrentActivity(), 3);
        // Server data is tried as plain JSON, then AES-compressed, then Base64-encoded
        try {
            return new JSONObject(adData.getServerData());
        } catch (Exception e) {
            try {
                return new JSONObject(IronSourceAES.decryptAndDecompress(adData.getServerData()));
            } catch (Exception e1) {
                Logger2.logException(e1);
                // If Base64 decoding also fails, decodeBase64Data falls back to scanning every
                // AdData reachable from the activity.
                return decodeBase64Data(adData);
            }
        }
    }

    public final JSONObject fetchFallbackData() {
        // Returns the first AdData whose non-empty server data parses as plain or AES-decoded
        // JSON; entries failing both are skipped, Base64 is not tried, and null means none
        // matched.
        for (AdData fallbackData : ReflectionUtils.findAllFields(AdData.class, CurrentActivityHolder.INSTANCE.getCurrentActivity(), 3)) {
            if (TextUtils.isEmpty(fallbackData.getServerData())) continue;
            try {
                return new JSONObject(fallbackData.getServerData());
            } catch (Exception e1) {
                try {
                    return new JSONObject(IronSourceAES.decryptAndDecompress(fallbackData.getServerData()));
                } catch (Exception e2) {
                    Logger2.logException(e2);
                }
            }
        }
        return null;
    }

    public final void initController() {
        // clear reloads the config this way; the cast requires an IronSourceConfig registered for
        // ironSource interstitials.
        adController = (IronSourceConfig) AdConfigManager.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL);
    }

    public final JSONObject decodeBase64Data(AdData adData) {
        JSONObject decodedData;
        try {
            decodedData = new JSONObject(new String(Base64.decode(adData.getServerData(), Base64.DEFAULT), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger2.logException(e);
            decodedData = fetchFallbackData();
        }
        return decodedData;
    }

    @Override
    @NonNull
    public AdContentType getType() {
        return AdContentType.UNKNOWN;
    }

    @NonNull
    @Override
    public AdMarkupType2 getState() {
        return adType;
    }


    @Nullable
    @Override
    public String getCustomId(@Nullable Object adObject) {
        // Both this and getSessionId return the MRAID markup, which is null until a bid with one
        // is parsed.
        return mraidMarkup;
    }


    @Nullable
    @Override
    public String getSessionId() {
        return mraidMarkup;
    }

    @NonNull
    @Override
    public String getVersion() {
        // A null or empty creative id is mapped to "" to meet the @NonNull contract.
        return TextUtils.isEmpty(creativeId) ? "" : creativeId;
    }

    @Nullable
    @Override
    public String getAdId() {
        return null;
    }

    @Nullable
    @Override
    public AdFormatType getJsonConfig() {
        return AdFormatType.INTERSTITIAL_AD_JSON;
    }

    @Override
    public Object getData() {
        return adJson;
    }

    @Override
    public void onDestroy() {
        // With adJson null, setRef may parse again, but adContext is null afterwards, so that
        // attempt throws and is logged.
        adJson = null;
        creativeId = null;
        mraidMarkup = null;
        if (adContext != null) {
            adContext.destroy();
        }
        adContext = null;
    }
}
