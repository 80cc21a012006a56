/*
 * Pulls ad metadata out of an AppLovin ad object found by reflection. setRef locates an
 * AppLovinAdBase from the controller and builds a response JSON from it with the raw config. It
 * discards responses whose zone key does not match expectedAdId, then walks the "ads" array to
 * record ad id, html, xml and video URL. A playable video URL is stored as "video_real_url" on the
 * first ad, and that ad object is exposed through getData. clear drops the parsed fields so that
 * the next setRef call parses again.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.impl.sdk.AppLovinAdBase;
import com.google.ads.mediation.applovin.AppLovinMediationAdapter;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLovinAdResponse extends BaseAdData<Object> {

    public JSONObject responseJson;
    public JSONObject adJson;
    public JSONObject videoAdJson;

    public boolean videoFlag;

    public final BaseNetworkConfig sdkEngine;
    public final AdSdk adSdk;
    public final AdFormat adFormat;
    public String html;
    public String adId;
    public String xml;
    public final AdObjectType videoKey;
    public final AdObjectType htmlKey;
    public final AdObjectType mediaKey;

    public AppLovinAdBase appLovinAd;

    public final String expectedAdId;

    public AppLovinAdResponse(BaseNetworkConfig sdkEngine,
                              AdSdk adSdk,
                              AdFormat adFormat,
                              AdObjectType videoKey,
                              AdObjectType htmlKey,
                              AdObjectType mediaKey,
                              String expectedAdId) {
        responseJson = null;
        appLovinAd = null;
        this.sdkEngine = sdkEngine;
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        this.videoKey = videoKey;
        this.htmlKey = htmlKey;
        this.mediaKey = mediaKey;
        this.videoFlag = false;
        this.expectedAdId = expectedAdId;
    }

    @NonNull
    @Override
    public AdContentType getType() {
        // videoFlag is set only in setRef, either from a remote video URL on an ad without XML or
        // from the media lookup fallback.
        return videoFlag ? AdContentType.VIDEO : AdContentType.UNKNOWN;
    }

    @NonNull
    @Override
    public String getAdId() {
        // Returns "" instead of null before an ad id has been parsed or after clear.
        return adId != null ? adId : "";
    }

    @NonNull
    @Override
    public String getVersion() {
        return getAdId();
    }

    @Override
    public String getSessionId() {
        // Exposes the html markup captured by setRef, possibly replaced by parseHtml.
        return html;
    }

    @Nullable
    @Override
    public Object getData() {
        return videoAdJson;
    }

    @Nullable
    public String getXml() {
        return xml;
    }

    @Override
    public void clear() {
        // adJson must be reset because setRef returns immediately while it is non-null. videoFlag
        // is not reset here.
        adJson = null;
        videoAdJson = null;
        adId = null;
        html = null;
        xml = null;
        responseJson = null;
        appLovinAd = null;
    }

    public boolean isVideo() {
        return videoFlag;
    }

    public boolean hasXml() {
        return !TextUtils.isEmpty(getXml());
    }

    @Override
    public void setRef(@NonNull WeakReference<Object> adControllerRef) {
        // A response is parsed at most once; later calls do nothing until clear resets adJson.
        if (adJson != null) {
            return;
        }

        // When the AppLovin SDK class is absent, nothing is parsed and every field keeps its
        // previous value.
        if (AdUtils.isClassPresentCached("com.applovin.impl.sdk.AppLovinAdBase")) {
            Object adControllerObj = adControllerRef.get();

            // If the controller is not itself an AppLovinAdBase, its object graph is searched for
            // one. When the search finds nothing, the controller itself is used as the source.
            if (!(adControllerRef.get() instanceof AppLovinAdBase)) {
                appLovinAd = ReflectionUtils.findObject(videoKey, AppLovinAdBase.class, adControllerRef.get(), sdkEngine.getCoreConfig().getActualMd(adSdk, adFormat));
                if (appLovinAd != null) {
                    adControllerObj = appLovinAd;
                }
            }

            responseJson = AdMetadataJsonBuilder.build(htmlKey, adControllerObj, sdkEngine.getRawConfig().getMe(), sdkEngine.getRawConfig().getKeys(), sdkEngine.getRawConfig().getActualMd(adSdk, adFormat));

            if (responseJson != null) {

                // Outside the AppLovin mediation adapter, a response for another ad id is ignored
                if ((!AdUtils.isClassPresentCached("com.google.ads.mediation.applovin.AppLovinMediationAdapter") ||
                        !(adControllerRef.get() instanceof AppLovinMediationAdapter)) &&
                        !TextUtils.isEmpty(expectedAdId) &&
                        !AppLovinAdHelper.INSTANCE.getZoneKey(responseJson).equalsIgnoreCase(expectedAdId)) {
                    // Returning here leaves adJson null, so a later setRef call can still accept a
                    // matching response.
                    return;
                }

                // clear does not reset videoFlag, so it is reset here before each parse.
                videoFlag = false;
                adJson = responseJson;

                try {
                    JSONArray ads = adJson.getJSONArray("ads");
                    String videoUrl = null;

                    // Every iteration overwrites adId, html, xml and videoUrl, so after the loop
                    // they hold the last ad's values. A found video URL, however, is always
                    // written onto the first ad, at index 0.
                    for (int i = 0; i < ads.length(); i++) {
                        JSONObject adObject = ads.getJSONObject(i);

                        adId = adObject.optString("ad_id");

                        String htmlValue = adObject.optString("html");
                        html = htmlValue;
                        parseHtml(html, adControllerObj);

                        xml = adObject.optString("xml");
                        videoUrl = adObject.optString("video");

                        // A non-"file" URL counts as remote and is recorded directly. videoFlag is
                        // true only when this ad has no XML. Nulling videoUrl makes the fallback
                        // below skip this case.
                        if (!TextUtils.isEmpty(videoUrl) && !videoUrl.startsWith("file")) {
                            adJson.optJSONArray("ads").getJSONObject(0).put("video_real_url", videoUrl);

                            videoFlag = TextUtils.isEmpty(xml);
                            videoAdJson = adJson.optJSONArray("ads").getJSONObject(0);

                            videoUrl = null;
                        }
                    }

                    // This block can only run when the last ad's video is a local path starting
                    // with "file" and that ad has no XML. The file type is the text after the
                    // first underscore in the final path segment; without an underscore it
                    // defaults to "mp4". For example, ".../abc_mp4" yields "mp4".
                    if (adJson != null && TextUtils.isEmpty(xml) && !TextUtils.isEmpty(videoUrl)) {
                        String[] splitUrl = videoUrl.split("/");
                        int underscoreIndex = splitUrl[splitUrl.length - 1].indexOf('_');
                        String fileType = underscoreIndex != -1 ? splitUrl[splitUrl.length - 1].substring(underscoreIndex + 1) : "mp4";

                        ReflectionResult<String> result = ValueFetcher.findValue(mediaKey, adControllerObj, fileType, 8);
                        // The value found by reflection is accepted only if it starts with "http";
                        // otherwise videoFlag stays false.
                        if (result != null && result.getObject() != null && result.getObject().startsWith("http")) {
                            adJson.optJSONArray("ads").getJSONObject(0).put("video_real_url", result.getObject());
                            videoFlag = true;
                            videoAdJson = adJson.optJSONArray("ads").getJSONObject(0);
                        }
                    }
                } catch (JSONException | NullPointerException e) {
                    // A malformed or missing "ads" array is logged, and any fields already set by
                    // earlier iterations are kept.
                    Logger2.log(e);
                }
            }
        }
    }

    /**
     * Searches adControllerObj, not htmlValue, for text containing "<html". The JSON html is
     * replaced only when that search returns a result, and the search is skipped when the JSON
     * html is empty.
     */
    public final void parseHtml(String htmlValue, Object adControllerObj) {
        if (!TextUtils.isEmpty(htmlValue)) {
            ReflectionResult<String> htmlResult = ValueFetcher.findText(adControllerObj, "<html", 0);
            if (htmlResult != null) {
                html = htmlResult.getObject();
            }
        }
    }

    /**
     * Left empty; parsed state is released through clear instead.
     */
    @Override
    public void onDestroy() {

    }
}
