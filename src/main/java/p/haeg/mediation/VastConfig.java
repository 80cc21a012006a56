/*
 * Holds creative details read from a loaded ad object and exposes them through the BaseAdData
 * accessors. parseAd uses detailsProvider's data config to fetch a key/value map from the ad. If
 * the map has an adm entry, parseAd decodes it as inline markup and marks it VAST when it starts
 * with an XML or VAST tag. With no adm entry it switches to JSON mode, pulls a landing page out
 * with extractLink, and then buildJsonData packs the collected fields into jsonData. getData
 * returns jsonData in JSON mode and markup otherwise. Once a creative id has been read, parseAd
 * returns at once, so the first successful parse is kept.
 */
package p.haeg.mediation;

import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.chartboost.sdk.ads.Ad;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class VastConfig extends BaseAdData<Object> {
    /**
     * Supplies two configs: the data config used to fetch the response map, and the landing page
     * config used by extractLink.
     */
    public final AdNetworkConfig5 detailsProvider;
    public String markup;
    /**
     * parseAd changes this only to VAST or JSON, so markup whose decoded text has none of the
     * three VAST prefixes stays MRAID.
     */
    public AdMarkupType2 markupType = AdMarkupType2.MRAID;
    public String creativeId;
    public String impressionId;
    public String videoLink;
    public String landingPage;
    public String description;
    public String appName;
    public JSONObject jsonData;

    public VastConfig(AdNetworkConfig5 detailsProvider) {
        this.detailsProvider = detailsProvider;
    }

    @Override
    @NonNull
    public AdContentType getType() {
        // VIDEO only when parseAd stored a non-empty value for the video link key; null or empty
        // gives UNKNOWN.
        return TextUtils.isEmpty(videoLink) ? AdContentType.UNKNOWN : AdContentType.VIDEO;
    }

    @Override
    @NonNull
    public String getVersion() {
        // Never returns null, in line with @NonNull: a missing creative id becomes an empty
        // string.
        if (TextUtils.isEmpty(creativeId)) {
            return "";
        } else {
            return creativeId;
        }
    }

    @Override
    public String getSessionId() {
        return markup;
    }

    @Override
    public Object getData() {
        // In JSON mode this is the object built by buildJsonData; otherwise it is the decoded
        // markup string, which is null if parseAd returned before decoding.
        if (markupType == AdMarkupType2.JSON){
            return jsonData;
        } else {
            return markup;
        }
    }

    @Override
    public String getAdId() {
        return markup;
    }

    @Override
    public void onDestroy() {
        jsonData = null;
        markup = null;
        creativeId = null;
        impressionId = null;
        videoLink = null;
        description = null;
        appName = null;
    }

    @Override
    public void clear() {

    }

    /**
     * Replaces jsonData on every call with a snapshot of the current fields. org.json's put with a
     * null value removes the key, so fields parseAd did not find are absent from the object.
     */
    public final void buildJsonData() {
        jsonData = new JSONObject();
        try {
            jsonData.put("landingPage", landingPage);
            jsonData.put("video_link", videoLink);
            jsonData.put("creativeId", creativeId);
            jsonData.put("impressionId", impressionId);
            jsonData.put("description", description);
            jsonData.put("appName", appName);
        } catch (JSONException e) {
            Logger2.logException(e);
        }
    }

    public String getImpressionId() {
        return impressionId;
    }

    public boolean isJsonType() {
        return markupType == AdMarkupType2.JSON;
    }

    public boolean isVastType() {
        return markupType == AdMarkupType2.VAST;
    }

    @Override
    public void setRef(@NonNull WeakReference<Object> adReference) {
        if (adReference.get() != null) {
            // This early return keeps repeated calls from overwriting fields once a creative id is
            // known.
            if (!TextUtils.isEmpty(creativeId) && !creativeId.isEmpty()){
                return;
            }
            try {
                // The weak referent can be cleared between the outer check and here, so it is read
                // again.
                if (adReference.get() == null) {
                    return;
                }
                // An object that is not an Ad throws ClassCastException here; the catch at the end
                // logs it and no field is filled.
                final Object rtbBannerLoadedLightImpl = (Ad) adReference.get();
                if (rtbBannerLoadedLightImpl == null) {
                    return;
                }

                // ValueFetcher locates the response using the key and md of the data config; a
                // null result means nothing was found and parsing stops.
                ReflectionResult<String> res = fetchReflectResult(AdObjectType.UNCACHEABLE, rtbBannerLoadedLightImpl);
                if (res == null) {
                    return;
                }
                // The located parent is cast unchecked to a String-to-String map keyed by
                // placeholders such as "{% adm %}".
                Map<String, String> response = (Map<String, String>) res.getParent();

                if (response == null || response.isEmpty()) {
                    return;
                }

                // Whether the adm key is present picks the mode: inline markup, or JSON with a
                // landing page lookup.
                if (response.containsKey("{% adm %}")) {
                    String adm = response.get("{% adm %}");
                    if (adm == null || adm.isEmpty()) {
                        return;
                    } else if (!URLUtil.isValidUrl(adm)) {
                        String encoding = response.get("{% encoding %}");
                        // The encoding entry from the same map is passed along with the content
                        // and is null when absent.
                        markup = Base64Decoder.INSTANCE.decodeContent(encoding, adm);
                        if (!TextUtils.isEmpty(markup)) {
                            // Example: decoded text "<?xml ..." or "<VAST ..." sets VAST; text
                            // starting "<Vast" matches none of the three prefixes.
                            if (markup.startsWith("<?xml") || markup.startsWith("<VAST") || markup.startsWith("<vast")) {
                                markupType = AdMarkupType2.VAST;
                            }
                        }
                    }
                } else {
                    markupType = AdMarkupType2.JSON;
                    extractLink(res, rtbBannerLoadedLightImpl);
                }

                // These keys are read in both modes; a missing key stores null.
                impressionId = response.get("{% impression_id %}");
                creativeId = response.get("{% crid %}");
                appName = response.get("{% app_name %}");
                videoLink = response.get("{% video_link %}");
                description = response.get("{% description %}");

                // This must come after the assignments above, because buildJsonData copies the
                // field values as they are at that moment.
                if (markupType == AdMarkupType2.JSON) {
                    buildJsonData();
                }
            } catch (Exception e) {
                // Any failure in casting, decoding or reflection is logged, and the fields
                // assigned before it stay as they are.
                Logger2.logException(e);
            }
        }
    }

    public final ReflectionResult<String> fetchReflectResult(AdObjectType placement, Object clazz) {
        RefStringConfigAdNetworksDetails data = detailsProvider.getDataConfig();
        return ValueFetcher.fetch(placement, clazz, data.getKey(), data.getMd());
    }

    /**
     * If the first result has no path, the response is fetched again. An ancestor is then resolved
     * with the landing page config's md, turned into a string, and the first match of that
     * config's regex becomes the landing page.
     */
    public final void extractLink(@NonNull ReflectionResult<String> res, @NonNull Object rtbBannerLoadedLightImpl) {
        try {
            RefStringConfigAdNetworksDetails configAdNetworksDetails = detailsProvider.getLandingPageConfig();
            if (res.getPath() == null || res.getPath().isEmpty()) {
                res = fetchReflectResult(AdObjectType.UNCACHEABLE, rtbBannerLoadedLightImpl);
                if (res == null) {
                    return;
                }
            }
            Object o = res.resolveAncestor(rtbBannerLoadedLightImpl, configAdNetworksDetails.getMd());
            if (o != null) {
                String json = o.toString();
                if (!json.isEmpty()) {
                    Pattern compile = Pattern.compile(configAdNetworksDetails.getReg());
                    Matcher matcher = compile.matcher(json);
                    if (matcher.find()) {
                        landingPage = matcher.group();
                        // Example: a match "link=ABC;" becomes "ABC": the last character is cut
                        // and the "link=" text is removed.
                        landingPage = landingPage.substring(0, landingPage.length() - 1).replace("link=", "");
                    }
                }
            }
        } catch (Exception e) {
            //swallow lp detection if failed
        }
    }
}
