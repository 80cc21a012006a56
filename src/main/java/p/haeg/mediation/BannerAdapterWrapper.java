/*
 * Pulls the first bid out of a banner ad's markup and records its creative id. fetchResponse reads
 * a JSON string from the ad object by reflection. The lookup key comes from the config's format
 * pattern filled with this wrapper's key. It then URL-decodes the adMarkup field, parses the
 * result and keeps seatbid.bid[0]. The result is cached, so later calls return at once until reset
 * clears it. refresh reloads the config from the registry, and getData always returns null.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdapterWrapper implements AdDataHolder<Object> {
    public BannerAdapterConfig config;
    public final AdSdk adSdk;
    public final AdFormat adFormat;
    public final String key;
    public String creativeId = null;
    public JSONObject bidJson;


    public BannerAdapterWrapper(BannerAdapterConfig config, AdSdk sdk, AdFormat format, String key) {
        this.config = config;
        this.adSdk = sdk;
        this.adFormat = format;
        this.key = key;
    }

    @Override
    public void setRef(@NonNull WeakReference<Object> adReference) {
        // Only the first successful parse is kept, so reset must be called before reading a new
        // ad.
        if (this.bidJson != null) return;
        try {
            // The config key is a format pattern whose placeholder is filled with key. For
            // example, a pattern "%s_bid" with key "abc" gives "abc_bid".
            String bidJsonKey = String.format(config.getBannerDetails().getKey(), key);
            ReflectionResult<String> reflectResult = ValueFetcher.<String>fetch(AdObjectType.IRONSOURCE_BANNER_OBJECT, adReference.get(), bidJsonKey, 28);
            // A null reflection result means nothing was found and leaves both fields unchanged.
            if (reflectResult == null) {
                return;
            }
            String dataJson = new JSONObject(reflectResult.getObject()).optString("adMarkup");
            // A missing adMarkup gives an empty string from optString. It decodes to empty and is
            // skipped by the check below.
            String bidMarkup = URLDecoder.decode(dataJson, "utf-8");
            if (!TextUtils.isEmpty(bidMarkup)) {
                JSONObject json = new JSONObject(bidMarkup);
                // A missing seatbid or bid, or an empty bid array, leaves bidJson null, so a later
                // call tries again.
                if (json.has("seatbid") && json.getJSONObject("seatbid").has("bid")) {
                    JSONArray bidsArray = json.getJSONObject("seatbid").getJSONArray("bid");
                    if (bidsArray.length() > 0) {
                        this.bidJson = bidsArray.getJSONObject(0);
                        // creativeId is preferred and crid is the fallback. If neither is present,
                        // optString yields an empty string.
                        creativeId = this.bidJson.has("creativeId") ? this.bidJson.optString("creativeId") : this.bidJson.optString("crid");
                    }
                }
            }

        } catch (JSONException | UnsupportedEncodingException ignored) {
        }
    }

    @Override
    public Object getData() {
        return null;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void reset() {
        // Clearing bidJson reopens the cache guard in fetchResponse.
        bidJson = null;
        creativeId = null;
    }

    public final void initAdapter() {
        config = (BannerAdapterConfig) AdConfigManager.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.BANNER);
    }

    @Override
    public void clear() {
        initAdapter();
    }
}
