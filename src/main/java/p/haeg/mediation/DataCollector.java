/*
 * Loads default banner, interstitial and rewarded sizes from the "ad_default_size" entry of the
 * SDK config and answers width and height queries per format. load must run before getWidth or
 * getHeight, because the size fields start out null.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

public class DataCollector {

    public AdSize bannerSize;
    public AdSize interstitialSize;
    public AdSize rewardedSize;
    public JSONObject config = new JSONObject();

    public void load() {
        try {
            config = SdkConfigHolder.INSTANCE.getSdkConfigProvider().getObject("ad_default_size");
            // optInt gives 0 when width or height is absent, so a section without those keys
            // yields a 0 size instead of failing.
            bannerSize = new AdSize(
                    config.optJSONObject("banner").optInt("width"),
                    config.optJSONObject("banner").optInt("height")
            );

            interstitialSize = new AdSize(
                    config.optJSONObject("interstitial").optInt("width"),
                    config.optJSONObject("interstitial").optInt("height")
            );

            rewardedSize = new AdSize(
                    config.optJSONObject("rewarded").optInt("width"),
                    config.optJSONObject("rewarded").optInt("height")
            );
        } catch (NullPointerException ignored) {
            // A missing config or any missing format section throws NullPointerException. Every
            // size then falls back to 0 by 0, including those already parsed.
            bannerSize = new AdSize(0, 0);
            interstitialSize = new AdSize(0, 0);
            rewardedSize = new AdSize(0, 0);
        }
    }

    public int getWidth(AdFormat adFormat) {
        switch (adFormat) {
            case BANNER:
                return bannerSize.getWidth();
            case INTERSTITIAL:
                return interstitialSize.getWidth();
            case REWARDED:
                return rewardedSize.getWidth();
            // Formats other than these three, such as native, always get 0.
            default:
                return 0;
        }
    }

    public int getHeight(AdFormat adFormat) {
        switch (adFormat) {
            case BANNER:
                return bannerSize.getHeight();
            case INTERSTITIAL:
                return interstitialSize.getHeight();
            case REWARDED:
                return rewardedSize.getHeight();
            default:
                return 0;
        }
    }
}
