package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adcolony.sdk.AdColonyAdView;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the AdColony banner data object and contains methods to load and retrieve data from an AdColony banner ad.
 */
public class AdColonyBannerData implements AdDataHolder<Object> {

    /**
     * The ad session ID for the AdColony banner ad.
     */
    public String adSessionId;

    /**
     * The raw creative ID for the AdColony banner ad.
     */
    public String rawCreativeId;

    /**
     * The URL for the AdColony banner ad.
     */
    public String url;

    /**
     * The serve time for the AdColony banner ad.
     */
    public double serveTime;

    /**
     * The ad config for the AdColony banner ad.
     */
    public BannerConfig2 adConfig;

    /**
     * The width of the banner ad.
     */
    public int width;

    /**
     * The height of the banner ad.
     */
    public int height;

    /**
     * The ad SDK for the AdColony banner ad.
     */
    public final AdSdk sdk;

    /**
     * Constructor for AdColonyBannerData
     */
    public AdColonyBannerData(AdSdk sdk) {
        this.width = 0;
        this.height = 0;
        this.sdk = sdk;
        loadAdConfig();
    }

    /**
     * This method reads the ad session ID, URL and other data about the banner ad from the AdColony ad view.
     *
     * @param adObjectRef WeakReference pointed to the object for which the banner ad is loaded.
     */
    @Override
    public void setRef(@NonNull WeakReference<Object> adObjectRef) {
        if (adObjectRef == null || adObjectRef.get() == null) {
            return;
        }

        if (!AdUtils.isClassPresentCached("com.adcolony.sdk.AdColonyAdView")) {
            return;
        }

        AdColonyAdView adView = ReflectionUtils.findObject(AdObjectType.ADCOLONY_BANNER_OBJECT, AdColonyAdView.class, adObjectRef.get(), adConfig.getViewConfig().getMd());
        if (adView == null) {
            return;
        }

        JSONObject jsonObject = AdMetadataJsonBuilder.build(AdObjectType.ADCOLONY_BANNER_JSON, adView, adConfig.getDataConfig().getMe(),
                adConfig.getDataConfig().getKeys(), adConfig.getDataConfig().getActualMd(sdk, AdFormat.BANNER));

        if (jsonObject != null) {
            try {
                adSessionId = jsonObject.optString("ad_session_id",null);
                url = jsonObject.optString("url",null);
                width = jsonObject.optInt("width", 0);
                height = jsonObject.optInt("height", 0);
                if (jsonObject.has("info")) {
                    JSONObject infoObject = jsonObject.getJSONObject("info");
                    if (infoObject.has("device_info")) {
                        JSONObject deviceInfoObject = infoObject.getJSONObject("device_info");
                        this.serveTime = deviceInfoObject.optDouble("serve_time", 0);
                        this.rawCreativeId = deviceInfoObject.optString("raw_ad_creative_id", "");
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * This method returns the raw creative ID for the AdColony banner ad.
     *
     * @return The raw creative ID for the AdColony banner ad.
     */
    @Nullable
    public String getRawCreativeId() {
        return rawCreativeId;
    }

    /**
     * This method returns the URL for the AdColony banner ad.
     *
     * @return The URL for the AdColony banner ad.
     */
    @Nullable
    public String getUrl() {
        return url;
    }

    /**
     * This method returns the ad session ID for the AdColony banner ad.
     *
     * @return The ad session ID for the AdColony banner ad.
     */
    @Nullable
    public String getAdSessionId() {
        return adSessionId;
    }

    /**
     * Loads config related to The AdColonyObject.
     */
    public final void loadAdConfig() {
        this.adConfig = (BannerConfig2) AdConfigManager.getInstance().getAdapter(AdSdk.ADCOLONY, AdFormat.BANNER);
    }

    /**
     * This method returns the URL for the AdColony banner ad.
     *
     * @return The URL for the AdColony banner ad.
     */
    @Override
    public Object getData() {
        return url;
    }

    /**
     * Reloads the ad config.
     */
    @Override
    public void clear() {
        loadAdConfig();
    }
}
