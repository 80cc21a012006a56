/*
 * Finds a ready ad spot inside InneractiveAdSpotManager through reflection and extracts creative
 * data from it: creative ID, advertiser domain, ad type, video URL or HTML markup. While a spot is
 * held, setRef does nothing. Otherwise it takes the first usable spot from the manager's map, then
 * parseResponse reads that spot's raw response or response map, and extractMedia fills in whatever
 * media parseResponse left unset. Results live in mutable fields read by the getters, and reset
 * clears them so the next setRef scans again.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.fyber.inneractive.sdk.external.ImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.ui.IAmraidWebViewController;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class FyberAdLoader implements AdDataHolder<Object> {

    public final BaseAdNetworkConfig config;
    public final AdSdk sdk;
    public final AdFormat adFormat;
    public final String placementId;
    public final FyberReflectionIds sources;
    public InneractiveAdSpot spot;
    public AdContentType adType;
    public Map<String, String> responseMap;
    public boolean isVideo;
    public boolean loaded = false;

    public String creativeId;

    public String videoUrl;

    public String markup;

    public String advertiserDomain;

    /**
     * Numeric type codes found in responses. fromValue maps 4 to MRAID, 8 to VIDEO, and any other
     * number, 0 included, to UNKNOWN.
     */
    public enum AdContentType {
        MRAID(4), VIDEO(8), UNKNOWN(0);

        public final int value;

        AdContentType(int value) {
            this.value = value;
        }

        public static AdContentType fromValue(int value) {
            for (AdContentType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return UNKNOWN;
        }

        public static AdContentType[] all() {
            return new AdContentType[]{
                    MRAID,
                    VIDEO,
                    UNKNOWN
            };
        }
    }

    public FyberAdLoader(BaseAdNetworkConfig config, AdSdk sdk, AdFormat adFormat, String placementId, FyberReflectionIds sources) {
        this.config = config;
        this.sdk = sdk;
        this.adFormat = adFormat;
        this.placementId = placementId;
        this.sources = sources;
    }

    @Override
    public void clear() {
    }

    @Nullable
    public String getCreativeId() {
        return creativeId;
    }

    @Nullable
    public String getAdvertiserDomain() {
        return advertiserDomain;
    }

    @Nullable
    public InneractiveAdSpot getAdSpot() {
        return spot;
    }

    @Nullable
    public String getMarkup() {
        return markup;
    }

    @Nullable
    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Both flags must agree. The map path can set isVideo from the unit type while adType is MRAID
     * or UNKNOWN, and in that case this returns false.
     */
    public boolean isVideoAd() {
        return isVideo && adType == AdContentType.VIDEO;
    }

    @Override
    public Object getData() {
        return responseMap;
    }

    @Override
    public void setRef(@NonNull WeakReference<Object> object) {
        // Once a spot has been taken, later calls do nothing until reset clears it.
        if (spot != null) return;
        // Every class used below must be present. If any is missing, the method returns before any
        // field changes.
        if (!AdUtils.isClassPresentCached("com.fyber.inneractive.sdk.external.InneractiveAdSpotManager") ||
                !AdUtils.isClassPresentCached("com.fyber.inneractive.sdk.external.InneractiveAdSpot") ||
                !AdUtils.isClassPresentCached("com.fyber.inneractive.sdk.external.ImpressionData") ||
                !AdUtils.isClassPresentCached("com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController")) {
            return;
        }
        Map<?, ?> spotObjects = ReflectionUtils.getValue(sources.getInneractiveAdSpotManager(), Map.class, InneractiveAdSpotManager.get(), 50);
        if (spotObjects == null) return;
        // Flags are cleared only after the manager's map has been read, so a null map leaves the
        // previous values in place.
        isVideo = false;
        loaded = false;
        adType = AdContentType.UNKNOWN;
        Iterator<?> iterator = spotObjects.entrySet().iterator();
        Map.Entry<?, ?> nextEntry;
        // Takes the first entry, in the map's iteration order, whose spot is non-null and passes
        // isSpotAvailable. If no entry qualifies, spot stays null and nothing is parsed.
        do {
            if (!iterator.hasNext()) return;
            nextEntry = (Map.Entry<?, ?>) iterator.next();
        } while (nextEntry.getValue() == null || !isSpotAvailable((InneractiveAdSpot) nextEntry.getValue()));
        spot = ((InneractiveAdSpot) nextEntry.getValue());
        // parseResponse must run first, because the loaded, isVideo and adType values it sets
        // decide whether and how extractMedia searches.
        parseResponse(spot);
        extractMedia(spot);
    }

    public final boolean isSpotAvailable(@NonNull InneractiveAdSpot spot) {
        // Fullscreen formats are checked through the spot's unit controller, which must exist,
        // report itself available and hold the placement ID. Other formats go through isSpotReady.
        if (adFormat == AdFormat.INTERSTITIAL || adFormat == AdFormat.REWARDED) {
            InneractiveFullscreenUnitController unitController = ReflectionUtils.getValue(
                    sources.getInneractiveFullscreenUnitController(), InneractiveFullscreenUnitController.class, spot, config.getFullscreenConfig().getActualMd(sdk, adFormat));
            return unitController != null &&
                    unitController.isAvailable() &&
                    ValueFetcher.findByKey(sources.getFullscreenUnitControllerString(),
                            unitController,
                            placementId,
                            config.getUnitIdConfig().getActualMd(sdk, adFormat)) != null;
        } else {
            return isSpotReady(spot);
        }
    }

    public final boolean isSpotReady(@NonNull InneractiveAdSpot spot) {
        ReflectionResult<String> placementIds;
        try {
            // The placement ID is searched for first under the spot's ad content. If getting or
            // searching that content throws, the spot itself is searched, and a second failure
            // counts as not found.
            placementIds = tryLoadContent(spot.getAdContent());
        } catch (Throwable ignored) {
            Logger2.log(ignored);
            try {
                placementIds = tryLoadContent(spot);
            } catch (Throwable ignored2) {
                placementIds = null;
            }
        }
        return spot.isReady() && placementIds != null;
    }

    public final ReflectionResult<String> tryLoadContent(Object spot) {
        return ValueFetcher.findValue(
                spot,
                placementId,
                config.getUnitIdConfig().getActualMd(sdk, adFormat)
        );
    }

    public final void extractMedia(Object spot) {
        // When parseResponse has already handled a raw response it sets loaded, so nothing here
        // overwrites that markup or video URL.
        if (loaded) return;
        if (isVideo && adType == AdContentType.VIDEO) {
            // The plain VAST tag is tried first, and the escaped tag only when the plain one is
            // not found. videoUrl stays unchanged when neither is found.
            ReflectionResult<String> vastResult = ValueFetcher.findByKey(
                    sources.getVastTag(), spot, config.getTagVastConfig().getKey(), false,
                    config.getTagVastConfig().getMl(),
                    config.getTagVastConfig().getActualMd(sdk, adFormat)
            );
            if (vastResult != null) {
                videoUrl = vastResult.getObject();
            } else {
                vastResult =
                        ValueFetcher.findByKey(
                                sources.getVastEscapedTag(),
                                spot,
                                config.getTagVastEsConfig().getKey(),
                                false,
                                config.getTagVastEsConfig().getMl(),
                                config.getTagVastEsConfig().getActualMd(sdk, adFormat)
                        );
            }
            if (vastResult != null) {
                videoUrl = vastResult.getObject();
            }
        } else if (TextUtils.isEmpty(markup)) {
            // Reached for non-video spots whose markup is still empty. When the MRAID controller
            // class exists, the search is narrowed to such a controller found within depth 1 of
            // the spot.
            if (AdUtils.isClassPresentCached("com.fyber.inneractive.sdk.ui.IAmraidWebViewController")) {
                spot = ReflectionUtils.findObject(IAmraidWebViewController.class, spot, 1);
            }
            RefStringConfigAdNetworksDetails htmlConfig = config.getTagHtmlConfig();
            ReflectionResult<String> htmlResult =
                    ValueFetcher.findByKey(
                            sources.getHtmlViewTag(),
                            spot,
                            htmlConfig.getKey(),
                            false,
                            htmlConfig.getMl(),
                            htmlConfig.getMd()
                    );
            if (htmlResult != null) {
                markup = htmlResult.getObject();
            }
        }
    }

    public final void parseResponse(Object spot) {
        ReflectionResult<?> tnsResult =
                ValueFetcher.findByKey(sources.getTnsResponse(), spot, "tns:Response", 2);
        if (tnsResult != null && tnsResult.getObject() != null) {
            Map<?, ?> tnsMap = ReflectionUtils.findObject(Map.class, tnsResult.getParent(), 0);
            // The type is read from a map found in the raw response's parent. When that gives
            // UNKNOWN, the raw text is checked for the content-type element with value 4, which
            // matches MRAID.
            parseAdType(tnsMap);
            if (adType == AdContentType.UNKNOWN) {
                String tns = (String) tnsResult.getObject();
                adType = tns.contains("<tns:AdContentType Value=\"4\"/>") ? AdContentType.MRAID : AdContentType.UNKNOWN;
            }
            String tns = (String) tnsResult.getObject();
            loaded = true;
            // For MRAID, only the CDATA content is kept as markup. Any other type treats the whole
            // raw string as the video URL and forces adType to VIDEO, so a response with code 8
            // and a response with no type at all both end up as video.
            if (adType == AdContentType.MRAID) {
                markup = VastParser.extractCdata(tns);
            } else {
                videoUrl = tns;
                isVideo = true;
                adType = AdContentType.VIDEO;
            }
        } else {
            // With no raw response, the creative ID key is searched for, and the map that holds it
            // becomes the response map.
            ReflectionResult<?> sourceResult =
                    ValueFetcher.findByKey(
                            sources.getCid(),
                            spot,
                            config.getCidConfig().getKey(),
                            config.getMapConfig().getMd()
                    );
            if (sourceResult != null && sourceResult.getParent() instanceof Map<?, ?>) {
                responseMap = (Map<String, String>) sourceResult.getParent();
                creativeId = responseMap.get(config.getCidConfig().getKey());
                // Each key is tried as configured and then in lowercase. Only a value found under
                // the lowercase key is cut so that it starts at its <crid> tag, keeping the tag:
                // "x<crid>42" becomes "<crid>42".
                if (creativeId == null) {
                    creativeId = responseMap.get(config.getCidConfig().getKey().toLowerCase(Locale.US));
                    if (creativeId != null && creativeId.contains("<crid>")) {
                        creativeId = creativeId.substring(creativeId.indexOf("<crid>"));
                    }
                }
                advertiserDomain = responseMap.get(config.getResIdConfig().getKey());
                if (advertiserDomain == null) {
                    advertiserDomain = responseMap.get(config.getResIdConfig().getKey().toLowerCase(Locale.US));
                }
                parseAdType(responseMap);
                // parseAdType changes only adType. isVideo is set here from the unit type and is
                // true when that contains "video" in any letter case, as "Rewarded_Video" does.
                if (!isVideo) {
                    String unitType = responseMap.get(config.getUnitTypeConfig().getKey());
                    if (unitType == null) {
                        unitType = responseMap.get(config.getUnitTypeConfig().getKey().toLowerCase(Locale.US));
                    }
                    isVideo = !TextUtils.isEmpty(unitType) && unitType.toLowerCase(Locale.US).contains("video");
                }
            }
        }
        // Either path may leave the creative ID empty. In that case an ImpressionData found within
        // depth 2 of the spot supplies it, when one exists.
        if (TextUtils.isEmpty(creativeId)) {
            ImpressionData impressionData = ReflectionUtils.findObject(ImpressionData.class, spot, 2);
            if (impressionData != null) {
                creativeId = impressionData.getCreativeId();
            }
        }
    }

    public final void parseAdType(@Nullable Map<?, ?> tnsMap) {
        if (tnsMap == null || tnsMap.isEmpty()) return;
        // The value is looked up under the configured key, then under its lowercase form, and must
        // parse as a decimal integer. A non-numeric value is logged and leaves adType as it was,
        // while an unlisted number becomes UNKNOWN.
        String adTypeIdString = (String) tnsMap.get(config.getAdTypeConfig().getKey());
        if (adTypeIdString == null) {
            adTypeIdString = (String) tnsMap.get(config.getAdTypeConfig().getKey().toLowerCase(Locale.US));
        }
        if (adTypeIdString != null) {
            try {
                adType = AdContentType.fromValue(Integer.parseInt(adTypeIdString));
            } catch (Exception ignored) {
                Logger2.log(ignored);
            }
        }
    }

    /**
     * adType is not cleared here; setRef resets it before its next scan.
     */
    public void reset() {
        spot = null;
        responseMap = null;
        creativeId = null;
        advertiserDomain = null;
        markup = null;
        videoUrl = null;
        isVideo = false;
        loaded = false;
    }

}
