/*
 * Pulls identifying data out of an AppLovin banner ad object. setRef extracts the ad's HTML and a
 * JSON metadata object through reflection-based helpers driven by AdConfigHolder settings, and the
 * getters expose the ad id and the HTML. clear resets the fields so the next setRef extracts
 * again.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.sdk.AppLovinAd;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class AppLovinBanner implements AdDataHolder<Object> {

    public JSONObject adJson;
    public String adId;
    public String htmlContent;
    public final AdConfigHolder config;
    public final AdSdk adSdk;

    public AppLovinBanner(AdConfigHolder config, AdSdk adSdk) {
        this.config = config;
        this.adSdk = adSdk;
    }

    public String getAdId() {
        return adId;
    }

    public String getHtml() {
        return htmlContent;
    }

    public void clear() {
        adJson = null;
        adId = null;
        htmlContent = null;
    }

    @Override
    public Object getData() {
        return adJson;
    }

    @Override
    public void setRef(@NonNull WeakReference<Object> adObjectReference) {
        // Extraction runs once: while adJson is set, later calls return at once. A null JSON
        // result leaves adJson unset, so the next call tries again.
        if (adJson != null) {
            return;
        }

        if (!AdUtils.isClassPresentCached("com.applovin.sdk.AppLovinAd")) {
            return;
        }
        AppLovinAd ad = ReflectionUtils.extractObject(AdObjectType.APPLOVIN_BANNER_AD_OBJECT, AppLovinAd.class, adObjectReference.get(), Integer.valueOf(9));

        AdObjectType bannerType = AdObjectType.APPLOVIN_BANNER_TAG;

        ReflectionResult<String> htmlResult = AdDataExtractor.extractString(
                bannerType,
                adObjectReference.get(),
                config.getHtmlConfig().getKey(),
                false,
                config.getHtmlConfig().getMl(),
                config.getHtmlConfig().getActualMd(adSdk, AdFormat.BANNER));

        // The HTML is kept only when it is non-empty and does not contain the configured reg
        // string; otherwise htmlContent stays as it was.
        if (htmlResult != null
                && !TextUtils.isEmpty(htmlResult.getObject())
                && !htmlResult.getObject().contains(config.getHtmlConfig().getReg()))
            htmlContent = htmlResult.getObject();

        JSONObject json = AdMetadataJsonBuilder.build(AdObjectType.APPLOVIN_BANNER_JSON, ad,
                config.getTagConfig().getMe(), config.getTagConfig().getKeys(),
                config.getTagConfig().getActualMd(adSdk, AdFormat.BANNER));
        adJson = json;
        if (adJson != null) {
            // optString gives an empty string when ad_id is absent.
            adId = adJson.optString("ad_id");
            // The JSON html field is a fallback, used only when no HTML was accepted above.
            if (TextUtils.isEmpty(htmlContent)
                    && adJson.has("html")) {
                htmlContent = adJson.optString("html");
            }
        }

    }

    public void release() {

    }
}
