/*
 * Collects everything known about one ad impression and turns it into JSON payloads for reporting.
 * Each instance gets an impression UUID, and loadConfig snapshots the API key, session values and
 * config-provider strings. Callers then fill ad-specific fields through setters before calling one
 * of the to...Json builders. Every builder starts from getAdContentJson, which nests getMetaJson
 * under "meta", and then adds fields for its event kind: crawled content, autoplay sound, time
 * limits or network info. The builders catch and log JSONException, so they return a partial or
 * empty object rather than throwing.
 */
package p.haeg.mediation;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.unity.mediation.AHUnityMediators;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdContent {

    /**
     * Fixed at construction; the copy constructors assign a fresh or caller-chosen UUID rather
     * than reusing the source's.
     */
    public final UUID impressionId;

    /**
     * Explicit id. When it is empty, resolveCustomId derives one instead, and getCustomId returns
     * a single space for null.
     */
    public String customId;

    public String queryId;
    public String tag;
    public String loadTag;
    public String html;
    public JSONObject content;
    public JSONArray urls;
    public String biddingId;

    public String bidderDomain;
    public String bidCreativeId;
    public String blockListVersion;
    public Integer redirectType;
    public String renderResult;
    public String adUnitId;
    public Integer width;
    public Integer height;
    public AdFormat adFormat;
    public AdFormat parentAdFormat;
    public AdFormatType adFormatConfig;
    public AdSdk mediatorSdk;
    public AdSdk adapterSdk;
    public String requestKey;
    public String buildVersion;
    public Long bidTimestamp;
    public String accountType;
    public String cdn;
    public String userAgent;
    public String site;
    public String pluginVersion;
    public String genCid;
    public String configVersion;
    public String unityVersion;
    public String hbBidder;
    public String hbVendor;
    public Double bidCpm;
    public String bidCurrency;
    public String location;
    public ErrorType requestType;
    public String payload;
    public String lineItem;
    public boolean ebdaEnabled;
    public boolean ebdaActive;
    public boolean afcEnabled;
    public String destination;
    public JSONArray yieldGroupIds;
    public String videoUrl;

    /**
     * With loadConfig false, the config-derived fields stay null until loadConfig or reloadConfig
     * runs. Android's JSONObject.put drops null values, so those fields are then absent from every
     * payload.
     */
    public AdContent(boolean loadConfig) {
        impressionId = UUID.randomUUID();
        if (loadConfig) loadConfig();
    }

    public AdContent(@Nullable String adUnitId,
                     @Nullable AdSdk adapterSdk) {
        this.impressionId = UUID.randomUUID();
        this.adUnitId = adUnitId;
        this.adapterSdk = adapterSdk;
        loadConfig();
    }

    /**
     * Copies the source under a new random impression id.
     */
    public AdContent(@NonNull AdContent other) {
        this(other, UUID.randomUUID());
    }

    /**
     * Copies only the identity, size, format, SDK, tag and content fields. Payload, header-bidding
     * data, bid metadata, requestType and the flags are not carried over. content and urls are
     * assigned by reference, so both instances share the same JSONObject and JSONArray.
     */
    public AdContent(@NonNull AdContent other, UUID newImpressionId) {
        this.impressionId = newImpressionId;

        this.customId = other.customId;

        this.adUnitId = other.adUnitId;
        this.queryId = other.getQueryId();
        this.width = other.width;
        this.height = other.height;
        this.adFormat = other.adFormat;
        this.parentAdFormat = other.parentAdFormat;
        this.adFormatConfig = other.adFormatConfig;

        this.mediatorSdk = other.mediatorSdk;
        this.adapterSdk = other.adapterSdk;

        this.biddingId = other.biddingId;

        this.tag = other.tag;
        this.loadTag = other.loadTag;
        this.html = other.html;
        this.content = other.content;
        this.urls = other.urls;

        this.location = other.location;

        // Config is read fresh rather than copied, so the copy reflects the session and config
        // state at copy time.
        loadConfig();
    }

    /**
     * Final, so the call from each constructor cannot reach an override in a subclass that is
     * still being built. Every value is re-read from the SdkSession and SdkConfigHolder singletons
     * and overwrites the earlier one.
     */
    public final void loadConfig() {
        SdkSession userData = SdkSession.INSTANCE;
        this.requestKey = userData.getApiKey();

        SdkConfigHolder configHolder = SdkConfigHolder.INSTANCE;
        this.buildVersion = configHolder.getBlockListProvider().getString("b_ver");
        this.bidTimestamp = configHolder.getBlockListProvider().getLong("bdTs");
        this.accountType = configHolder.getBlockListProvider().getString("accountType");
        this.cdn = configHolder.getBlockListProvider().getString("cdn");
        this.userAgent = userData.getUserAgent();
        this.site = userData.getPackageName();
        this.pluginVersion = userData.getAppVersion();

        this.genCid = configHolder.getSdkConfigProvider().getString("gen_cid");
        this.configVersion = configHolder.getSdkConfigProvider().getString("config_js");

        // Only available when the Unity mediation bridge is bundled
        this.unityVersion = AdUtils.isClassPresentCached("com.appharbr.unity.mediation.AHUnityMediators")
                ? AHUnityMediators.getUnityVersion() : null;
    }


    public void setCustomId(@Nullable String customId) {
        this.customId = customId;
    }

    public void setMediatorSdk(@Nullable AdSdk mediatorSdk) {
        this.mediatorSdk = mediatorSdk;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setLocation(@Nullable String location) {
        this.location = location;
    }

    public void setLoadTag(@Nullable String loadTag) {
        this.loadTag = loadTag;
    }

    public JSONObject getContent() {
        return content;
    }

    public void setTag(@Nullable String tag) {
        this.tag = tag;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Nullable
    public String getHtml() {
        return html;
    }

    /**
     * Returns the base payload only. If building it throws JSONException, the exception is logged
     * and the empty object created first is returned.
     */
    @NonNull
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj = getAdContentJson();
        } catch (JSONException e) {
            Logger2.logException(e);
        }

        return obj;
    }

    public UUID getImpressionId() {
        return impressionId;
    }

    public String getLoadTag() {
        return loadTag;
    }

    @Nullable
    public String getLocation() {
        return location;
    }

    public AdSdk getMediatorSdk() {
        return mediatorSdk;
    }

    /**
     * Builds the nested "meta" object. Android's JSONObject.put removes the key when the value is
     * null, so unset fields such as width, destination or biddingId are left out rather than
     * written as null.
     */
    public final JSONObject getMetaJson() throws JSONException {
        JSONObject meta = new JSONObject();
        meta.put("adup", adUnitId);
        meta.put("w", width);
        meta.put("h", height);
        meta.put("ua", userAgent);
        meta.put("isEBDA", ebdaEnabled);
        meta.put("isAfc", afcEnabled);
        meta.put("cr", resolveCustomId());
        meta.put("dest", destination);
        if (yieldGroupIds != null) {
            meta.put("ygIds", yieldGroupIds);
        }

        if (mediatorSdk != null) {
            meta.put("mt", mediatorSdk.getId());
            meta.put("mv", getSdkVersion(mediatorSdk));
        }

        if (adapterSdk != null) {
            meta.put("man", adapterSdk.getId());
            meta.put("manv", getSdkVersion(adapterSdk));
            // A header-bidding bidder name, when set, replaces the adapter name in both adv and
            // dn. Otherwise the adapter name is upper-cased with Locale.US, so the result does not
            // depend on the device locale.
            if (TextUtils.isEmpty(hbBidder)) {
                meta.put("adv", adapterSdk.getName().toUpperCase(Locale.US));
                meta.put("dn", adapterSdk.getName().toUpperCase(Locale.US));
            } else {
                meta.put("adv", hbBidder);
                meta.put("dn", hbBidder);
            }
            meta.put("target_sdk", adapterSdk.getDisplayName());
        }

        if (adFormat != null) {
            meta.put("adf", adFormat.getId());
        }

        if (parentAdFormat != null) {
            meta.put("padf", parentAdFormat.getId());
        }

        if (adFormatConfig != null) {
            meta.put("adfc", adFormatConfig.getKey());
        }

        // The session UUID is read on every call, so it reflects the current session rather than
        // the one at construction.
        meta.put("i", SdkSession.INSTANCE.getSessionUuid());
        meta.put("l", site);
        meta.put("p_ver", pluginVersion);
        meta.put("data", payload);

        RemoteConfig rc = RemoteConfig.INSTANCE;
        // Skipped entirely while no remote configuration is loaded.
        if (rc.getConfiguration() != null) {
            // An empty monitored list is reported as the literal "[ALL]". Otherwise
            // Arrays.toString gives, for two entries A and B, "[A, B]".
            meta.put("monitoredAdNetworks", rc.getConfiguration().getMonitoredAdNetworks().length == 0 ? "[ALL]" : Arrays.toString(rc.getConfiguration().getMonitoredAdNetworks()));
            meta.put("monitoredSpecificAdNetworks", rc.getConfiguration().getMonitoredSpecificAdNetworks());
            meta.put("debugMode", rc.getConfiguration().isDebugMode());
        }

        meta.put("config_ver", configVersion);
        meta.put("biddingId", biddingId);

        return meta;
    }

    @Nullable
    public AdFormatType getAdFormatConfig() {
        return adFormatConfig;
    }

    public AdFormat getParentAdFormat() {
        return parentAdFormat;
    }

    @Nullable
    public String getQueryId() {
        return queryId;
    }

    public String getTag() {
        return tag;
    }

    @Nullable
    public String getAdUnitIdOrNull() {
        return adUnitId;
    }

    /**
     * Public entry for refreshing the config snapshot after session or config values change.
     */
    public void reloadConfig() {
        loadConfig();
    }

    public AdFormat getAdFormat() {
        return adFormat;
    }

    public AdSdk getAdapterSdk() {
        return adapterSdk;
    }

    public void setHtml(@Nullable String html) {
        this.html = html;
    }

    /**
     * Combines the base payload with the ad data fields and marks it as an autoplay-sound event.
     * videoUrl is added only when it is non-empty.
     */
    @NonNull
    public JSONObject toAutoplaySoundJson() {
        JSONObject obj = new JSONObject();
        try {
            obj = getAdContentJson();
            getAdDataContentFields(obj);
            obj.put("eventType", EventType.AUTOPLAY_SOUND.getValue());
            if (!TextUtils.isEmpty(videoUrl)) {
                obj.put("videoUrl", videoUrl);
            }
        } catch (JSONException e) {
            Logger2.logException(e);
        }

        return obj;
    }

    /**
     * Base payload shared by every builder. The SDK, format and config ids are written both here
     * and inside meta. "ts" is taken when the payload is built, not at construction, so two calls
     * give different stamps.
     */
    public final JSONObject getAdContentJson() throws JSONException {
        JSONObject req = new JSONObject();
        req.put("key", requestKey);
        req.put("imp", impressionId);
        req.put("w_type", "android-sdk");
        req.put("b_ver", buildVersion);
        req.put("s_ver", "2.23.0");
        req.put("u_ver", unityVersion);
        req.put("at", accountType);
        req.put("site", site);
        req.put("loc", location);
        req.put("cdn", cdn);
        req.put("isc", SdkConfigHolder.INSTANCE.getBlockListConfig().isScEnabled());
        req.put("pimp", SdkSession.INSTANCE.getSessionUuid());
        req.put("meta", getMetaJson());

        req.put("ts", System.currentTimeMillis());
        req.put("qid", queryId);
        req.put("c_ver", "2.23.0");
        // cid and hbCid both carry the same value from resolveCustomId.
        req.put("cid", resolveCustomId());
        req.put("li", lineItem);
        req.put("isEBDA", ebdaEnabled);
        req.put("is_ebda", ebdaActive);
        req.put("bdTs", bidTimestamp);
        req.put("hbBidder", hbBidder);
        req.put("hbVendor", hbVendor);
        req.put("hbCid", resolveCustomId());
        req.put("hbCpm", bidCpm);
        req.put("hbCurrency", bidCurrency);
        if (mediatorSdk != null) {
            req.put("mt", mediatorSdk.getId());
            req.put("mv", getSdkVersion(mediatorSdk));
        }

        if (adapterSdk != null) {
            req.put("man", adapterSdk.getId());
            req.put("manv", getSdkVersion(adapterSdk));
        }

        if (adFormat != null) {
            req.put("adf", adFormat.getId());
        }

        if (parentAdFormat != null) {
            req.put("padf", parentAdFormat.getId());
        }

        if (adFormatConfig != null) {
            req.put("adfc", adFormatConfig.getKey());
        }

        return req;
    }

    public void setQueryId(@Nullable String queryId) {
        this.queryId = queryId;
    }

    /**
     * Returns a single space when customId is null; a non-null customId is returned unchanged.
     */
    @NonNull
    public String getCustomId() {
        return customId == null ? " " : customId;
    }

    /**
     * Falls back in order: the explicit customId when it is non-empty, then an empty string when
     * no adapter SDK is known. Otherwise it returns "AH" followed by AdUtils.md5 of the
     * concatenated adapter SDK, ad unit id (empty when missing), genCid and site. String
     * concatenation writes a null genCid or site as "null".
     */
    @NonNull
    public String resolveCustomId() {
        if (!TextUtils.isEmpty(customId)) {
            return customId;
        }
        if (adapterSdk == null) {
            return "";
        }
        // Derived id from the adapter, ad unit, generated id and site
        return "AH" + AdUtils.md5(adapterSdk + (TextUtils.isEmpty(adUnitId) ? "" : adUnitId) + genCid + site);
    }

    /**
     * Unlike getAdContentJson, carries no impression id, site or bid data, only the SDK, format,
     * type, key and meta fields. requestType is dereferenced without a null check, so
     * setRequestType must be called first. Its enum name is lower-cased with Locale.US to form
     * "type".
     */
    @NonNull
    public JSONObject getNetworkInfoJson() {
        JSONObject obj = new JSONObject();
        try {
            if (mediatorSdk != null) {
                obj.put("mt", mediatorSdk.getId());
                obj.put("mv", getSdkVersion(mediatorSdk));
            }

            if (adapterSdk != null) {
                obj.put("man", adapterSdk.getId());
                obj.put("manv", getSdkVersion(adapterSdk));
            }

            if (adFormat != null) {
                obj.put("adf", adFormat.getId());
            }

            if (parentAdFormat != null) {
                obj.put("padf", parentAdFormat.getId());
            }

            if (adFormatConfig != null) {
                obj.put("adfc", adFormatConfig.getKey());
            }

            obj.put("type", requestType.name().toLowerCase(Locale.US));
            obj.put("ua", userAgent);
            obj.put("ts", System.currentTimeMillis());
            obj.put("c_ver", "2.23.0");
            obj.put("u_ver", unityVersion);
            obj.put("key", requestKey);

            obj.put("s_ver", "2.23.0");
            obj.put("w_type", "android-sdk");
            obj.put("meta", getMetaJson());
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return obj;
    }

    public void setParentAdFormat(@NonNull AdFormat parentAdFormat) {
        this.parentAdFormat = parentAdFormat;
    }


    public void setPayload(@Nullable String payload) {
        // Oversized payloads are trimmed from the end
        if (payload != null && payload.length() > 409600) {
            // Only payloads longer than 409600 characters are cut, and always by a fixed 51200
            // characters. A 420000-character payload keeps its first 368800 characters, while one
            // of exactly 409600 is kept whole.
            payload = AdUtils.safeSubstring(payload, 0, payload.length() - 51200);
        }
        this.payload = payload;
    }

    public void setAdapterSdk(@Nullable AdSdk adapterSdk) {
        this.adapterSdk = adapterSdk;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    /**
     * Adds "b" to record whether html was requested. If building the body throws, the empty object
     * is returned.
     */
    @NonNull
    public JSONObject toJsonWithOptions(boolean includeHtml, boolean isSample, boolean isCrawler) {
        JSONObject obj = new JSONObject();
        try {
            obj = getAdContentWithOptions(includeHtml, isSample, isCrawler);
            obj.put("b", includeHtml);
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return obj;
    }

    /**
     * Crawler payloads carry the tag, load tag, urls and possibly raw html; non-crawler payloads
     * carry the parsed content instead. isSample chooses between a "sample" marker and the bid
     * metadata set by setBidMetadata.
     */
    public final JSONObject getAdContentWithOptions(boolean includeHtml, boolean isSample, boolean isCrawler) throws JSONException {
        JSONObject req = getAdContentJson();
        if (isCrawler) {
            req.put("ltag", loadTag);
            // An empty tag falls back to the html itself as the tag value.
            if (TextUtils.isEmpty(tag)) {
                req.put("tag", html);
            } else {
                req.put("tag", tag);
            }
            // Html is only attached while tag and html together stay under the size limit
            if (includeHtml && html != null && tag != null && html.length() + tag.length() < 409600) {
                // Example: html of 300000 and tag of 100000 characters total 400000, which is
                // under 409600, so html is added. A null tag keeps html out even when includeHtml
                // is true.
                req.put("html", html);
            }
            req.put("urls", urls);
        } else {
            // A content object holding "ge_vast_content" is sent as "vast_content" with only that
            // value, and the rest of the content object is not sent.
            if (content != null && content.has("ge_vast_content")) {
                req.put("vast_content", content.get("ge_vast_content"));
            } else {
                req.put("content", content);
            }
        }
        // Sample payloads omit the bid-match fields and set "r" to "sample". Otherwise "r" carries
        // renderResult, which setBidMetadata fills from the match's originalUrl.
        if (isSample) {
            req.put("r", "sample");
        } else {
            req.put("bdmn", bidderDomain);
            req.put("bcid", bidCreativeId);
            req.put("blVer", blockListVersion);
            req.put("rdType", redirectType);
            req.put("r", renderResult);
        }
        req.put("is", isSample);

        return req;
    }

    /**
     * The event type comes from parentAdFormat: interstitial and rewarded get their own time-limit
     * event, and any other or null parent leaves eventType out. The timeout is passed through
     * unchanged as "definedTimeout".
     */
    @NonNull
    public JSONObject toJsonWithTimeout(long timeout) {
        JSONObject obj = new JSONObject();
        try {
            obj = getAdContentJson();
            getAdDataContentFields(obj);
            if (parentAdFormat != null) {
                switch (parentAdFormat) {
                    case INTERSTITIAL:
                        obj.put("eventType", EventType.INTERSTITIAL_TIME_LIMIT.getValue());
                        break;
                    case REWARDED:
                        obj.put("eventType", EventType.REWARDED_TIME_LIMIT.getValue());
                        break;
                    default:
                        break;
                }
            }
            obj.put("definedTimeout", timeout);
            if (adapterSdk != null) {
                // For the UNITY adapter, the html and tag just added by getAdDataContentFields are
                // removed again, so that payload carries no raw markup.
                if (adapterSdk == AdSdk.UNITY) {
                    obj.remove("html");
                    obj.remove("tag");
                }
            }
        } catch (JSONException e) {
            Logger2.logException(e);
        }

        return obj;
    }

    /**
     * Despite its name, writes the load tag, tag, html, urls and content into the given object and
     * returns nothing. The vast-content rule is the same as in getAdContentWithOptions.
     */
    public final void getAdDataContentFields(@NonNull JSONObject obj) throws JSONException {
        obj.put("ltag", loadTag);
        obj.put("tag", tag);
        obj.put("html", html);
        obj.put("urls", urls);
        if (content != null && content.has("ge_vast_content")) {
            obj.put("vast_content", content.get("ge_vast_content"));
        } else {
            obj.put("content", content);
        }
    }

    /**
     * Replaces any previous list. An entry is kept only when Uri.parse finds a host, so a full
     * scheme-and-host URL is kept while a bare word is dropped. An exception on one entry is
     * logged, and the remaining entries are still processed.
     */
    public void setUrls(@NonNull Set<String> urls) {
        this.urls = new JSONArray();
        for (String url : urls) {
            try {
                Uri uri = Uri.parse(url);
                if (uri.getHost() != null) {
                    this.urls.put(url);
                }
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
    }

    /**
     * Returns an empty string for a null SDK. Otherwise the adapter version is looked up in the
     * AdConfigManager singleton on every call.
     */
    public final String getSdkVersion(@NonNull AdSdk adSdk) {
        if (adSdk == null) {
            return "";
        }
        return AdConfigManager.getInstance().getAdapterVersion(adSdk);
    }

    /**
     * A null argument leaves the previous header-bidding values in place rather than clearing
     * them.
     */
    public void setHeaderBiddingData(@Nullable HeaderBiddingProperties headerBiddingProperties) {
        if (headerBiddingProperties == null) {
            return;
        }
        this.hbBidder = headerBiddingProperties.getBiddingName();
        this.hbVendor = headerBiddingProperties.getVendorName();
        this.bidCpm = headerBiddingProperties.getCpm();
        this.bidCurrency = headerBiddingProperties.getCurrency();
    }

    /**
     * A null match keeps the old values. Otherwise the reversed domain feeds bdmn, the campaign id
     * bcid, the version blVer, the redirect type rdType and the original URL "r".
     */
    public void setBidMetadata(@Nullable BlockMatch match) {
        if (match == null) {
            return;
        }
        this.bidderDomain = match.getReversedDomain();
        this.bidCreativeId = match.campaignId;
        this.blockListVersion = match.version;
        this.redirectType = match.redirectType;
        this.renderResult = match.originalUrl;
    }

    public void setBiddingId(@Nullable String biddingId) {
        this.biddingId = biddingId;
    }

    public void setAdFormatConfig(@Nullable AdFormatType adFormatConfig) {
        this.adFormatConfig = adFormatConfig;
    }

    /**
     * A null size leaves width and height unchanged.
     */
    public void setSize(@Nullable AdSize size) {
        if (size == null) {
            return;
        }
        this.width = size.getWidth();
        this.height = size.getHeight();
    }


    public void setRequestType(@NonNull ErrorType requestType) {
        this.requestType = requestType;
    }

    public void setAdFormat(@NonNull AdFormat adFormat) {
        this.adFormat = adFormat;
    }
}
