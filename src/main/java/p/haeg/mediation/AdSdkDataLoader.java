/*
 * Collects creative details for one ad from an AdData object found by reflection on the tracked
 * SDK instance. init first reads the server data as JSON holding a URL-encoded "adMarkup" bid
 * response; if that fully succeeds, the markup type becomes JSON. Otherwise it stays MRAID, and
 * the server data is read as Base64 JSON with a "media" object, falling back to a scan of every
 * AdData field. The results are exposed through the BaseAdData getters. getCustomId can also pull
 * markup from a native ad using the tag config of the loaded adapter.
 */
package p.haeg.mediation;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class AdSdkDataLoader extends BaseAdData<Object> {

    public InterstitialAdConfig adapter;
    public String markup = null;
    public String rawMarkup = null;
    public String creativeId;
    public JSONObject jsonResponse = null;
    /**
     * Stays HTML unless checkVideoSource finds a non-empty MP4 source in the bid.
     */
    public AdContentType creativeType = AdContentType.HTML;
    /**
     * Stays MRAID unless parseAdMarkup reaches the first bid, and this value decides whether init
     * also runs parseServerData.
     */
    public AdMarkupType2 markupType = AdMarkupType2.MRAID;
    public final AdSdk adSdk;

    public AdSdkDataLoader(AdSdk adSdk) {
        this.adSdk = adSdk;
        // The adapter config is loaded at construction because getCustomId dereferences it without
        // a null check.
        loadAdapter();
    }

    @Override
    public void setRef(@NonNull WeakReference<Object> sdkInstanceRef) {
        // Without the AdData class on the classpath nothing is parsed and every field keeps its
        // default.
        if (!AdUtils.isClassPresentCached("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) {
            return;
        }
        try {
            // Searches the tracked SDK instance for an AdData field down to depth 3.
            final AdData adDataInstance = ReflectionUtils.findField(AdData.class, ActivityTracker.getInstance().getSdkInstance(), 3);
            parseAdMarkup(adDataInstance);
            if (markupType == AdMarkupType2.MRAID) {
                parseServerData(adDataInstance);
            }
        } catch (Exception exception) {
            Logger2.logException(exception);
        }
    }

    public final void parseServerData(AdData adData) {
        try {
            final String rawData = new String(Base64.decode(adData.getServerData(), Base64.DEFAULT), StandardCharsets.UTF_8);
            if (!TextUtils.isEmpty(rawData)) {
                final JSONObject jsonObject = new JSONObject(rawData);
                final JSONObject mediaObject = jsonObject.optJSONObject("media");
                if (mediaObject != null) {
                    // Only the first key of "media" is read; any further entries are ignored.
                    final JSONObject firstElementObject = mediaObject.getJSONObject((String) mediaObject.keys().next());
                    creativeId = firstElementObject.optString("creativeId");
                    markup = new JSONObject(firstElementObject.optString("content")).optString("markup");
                }
            }
        } catch (Exception ignored) {
            Logger2.logException(ignored);
            // Any failure here, including bad Base64 or JSON, falls back to the field-by-field
            // scan.
            parseFallbackData();
        }

    }

    @Override
    @NonNull
    public AdContentType getType() {
        return creativeType;
    }

    @Override
    @NonNull
    public String getVersion() {
        // Returns an empty string rather than null when no creative id was parsed.
        return TextUtils.isEmpty(creativeId) ? "" : creativeId;
    }

    @Override
    @Nullable
    public String getAdId() {
        return null;
    }

    @Override
    @Nullable
    public String getSessionId() {
        return markup;
    }

    @Override
    public Object getData() {
        // IRONSOURCE callers get the parsed bid response JSON; every other SDK gets rawMarkup.
        if (adSdk == AdSdk.IRONSOURCE) {
            return jsonResponse;
        }
        return rawMarkup;
    }

    @Override
    public void onDestroy() {
        // markup, creativeType and markupType keep their values after this call.
        rawMarkup = null;
        creativeId = null;
        jsonResponse = null;
    }

    public final void parseFallbackData() {
        try {
            Object ironsourceAdapter = ActivityTracker.getInstance().getSdkInstance();
            if (ironsourceAdapter == null) {
                return;
            }
            // Every AdData field down to depth 3 is tried, and each one that parses overwrites
            // creativeId and markup, so the last successful field wins. Per-field errors are
            // swallowed so one bad field does not stop the scan.
            final AdData[] adText = ReflectionUtils.findFields(AdData.class, ironsourceAdapter, 3).toArray(new AdData[0]);
            for (AdData adData : adText) {
                String rawData = adData.getServerData();
                if (!TextUtils.isEmpty(rawData)) {
                    try {
                        rawData = new String(Base64.decode(rawData, Base64.DEFAULT), StandardCharsets.UTF_8);
                        final JSONObject jsonObject = new JSONObject(rawData);
                        parseMediaJson(jsonObject);
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception ex) {
            Logger2.logException(ex);
        }

    }

    public final void loadAdapter() {
        adapter = (InterstitialAdConfig) AdConfigManager.getInstance().getAdapter(AdSdk.UNITY, AdFormat.INTERSTITIAL);
    }

    @Override
    public void clear() {
        loadAdapter();
    }

    public final void parseMediaJson(JSONObject jsonObject) {
        try {
            // Reads one fixed entry of "media" by its key, unlike parseServerData, which takes the
            // first key; the markup here is also URL-decoded.
            final JSONObject mediaObject = jsonObject.optJSONObject("media")
                .optJSONObject("iLtqfqGuavA7Um94er496X");
            creativeId = mediaObject.optString("creativeId");
            markup = decodeUrl(new JSONObject(mediaObject.optString("content")).optString("markup"));
        } catch (Exception exception) {
            Logger2.logException(exception);
        }
    }

    @Override
    public String getCustomId(Object nativeAd) {
        // Markup already parsed from server data takes priority over reflection on the native ad.
        if (!TextUtils.isEmpty(markup)) {
            return markup;
        }
        final ReflectionResult<String> tagReult = AdDataExtractor.extract(AdObjectType.UNITY_INTERSTITIAL_TAG, nativeAd, adapter.getTagConfig().getKey(), false, adapter.getTagConfig().getMl(), adapter.getTagConfig().getActualMd(adSdk, AdFormat.INTERSTITIAL));
        if (tagReult == null) {
            return null;
        }
        // The first match of the configured regex is stripped, and the result is cached in markup
        // so later calls return early.
        markup = tagReult.getObject().replaceFirst(adapter.getTagConfig().getReg(), "");
        return markup;
    }

    @Override
    public @NonNull AdMarkupType2 getState() {
        return markupType;
    }

    public final void parseAdMarkup(AdData adData) {
        try {
            // Here the server data is parsed as plain JSON, whereas parseServerData Base64-decodes
            // it first.
            final String adMarkup = decodeUrl(new JSONObject(adData.getServerData())
                .optString("adMarkup", null));
            jsonResponse = new JSONObject(adMarkup);
            // If seatbid, bid or the first element is missing, this throws and leaves markupType
            // at MRAID, even though jsonResponse is already set.
            final JSONObject bid = jsonResponse.optJSONObject("seatbid")
                .optJSONArray("bid")
                .getJSONObject(0);
            creativeId = bid.optString("creativeId");
            // Set only once a bid exists, so init skips the server-data parse only for a complete
            // bid response.
            markupType = AdMarkupType2.JSON;
            checkVideoSource(bid);
        } catch (Exception exception) {
            Logger2.logException(exception);
        }
    }

    public final void checkVideoSource(JSONObject bid) {
        try {
            final String videoUrl = bid.optJSONObject("ext")
                .optJSONObject("videoData")
                .optJSONObject("videoSource")
                .optString("videoformat_mp4");

            // Any non-empty MP4 URL marks the creative as video; a missing level throws and leaves
            // it HTML.
            if (!TextUtils.isEmpty(videoUrl)) {
                creativeType = AdContentType.VIDEO;
            }
        } catch (Exception exception) {
            Logger2.logException(exception);
        }

    }

    public final String decodeUrl(String url) {
        String result = null;
        // Returns null for null input or when decoding fails, for example on a "%" not followed by
        // two hex digits.
        if (url != null) {
            try {
                result = URLDecoder.decode(url, "UTF-8");
            } catch (Exception ignored) {
            }
        }
        return result;
    }
}
