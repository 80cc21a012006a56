/*
 * Captures a rewarded ad's metadata as a JSON object and answers type, version and request-id
 * queries from it. The constructor and refresh both load the current rewarded config from the
 * registry. fetchResponse then uses that config's details to build the JSON from the live ad
 * object. onDestroy drops the JSON, so every getter falls back to its empty answer.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FacebookRewardedAd extends BaseAdData<Object> {
    public final AdSdk adSdk;
    public RewardedConfig6 config;
    public JSONObject rewardedJson;

    public FacebookRewardedAd(AdSdk adSdk) {
        this.adSdk = adSdk;
        // The config must be loaded here, because fetchResponse reads config.getDetails() with no
        // null check.
        initAdapter();
    }

    @Override
    public void setRef(@NonNull WeakReference<Object> adReference) {
        // A collected ad leaves any JSON from an earlier fetch in place rather than clearing it.
        if (adReference.get() == null) {
            return;
        }
        rewardedJson = AdMetadataJsonBuilder.buildJson(
                AdObjectType.FACEBOOK_REWARDED_JSON,
                adReference.get(), config.getJsonDetailsConfig().getMe(), config.getJsonDetailsConfig().getKeys(),
                config.getJsonDetailsConfig().getActualMd(adSdk, AdFormat.REWARDED)
        );
    }

    @Override
    @NonNull
    public AdContentType getType()  {
        if (rewardedJson == null) return AdContentType.UNKNOWN;
        // A missing video_url and an empty video_url both give UNKNOWN, so VIDEO means the
        // metadata has a non-empty video link.
        if (rewardedJson.optString("video_url", "").isEmpty()) return AdContentType.UNKNOWN;
        return AdContentType.VIDEO;
    }

    @Override
    public String getVersion() {
        return rewardedJson != null ? rewardedJson.optString("ct", null) : null;
    }

    @Override
    public Object getData() {
        return rewardedJson;
    }

    @Override
    public void onDestroy() {
        rewardedJson = null;
    }

    @Nullable
    public String getRequestId() {
        return rewardedJson != null ? rewardedJson.optString("request_id") : null;
    }

    public final void initAdapter() {
        config = (RewardedConfig6) AdConfigManager.getInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.REWARDED);
    }

    @Override
    public void clear() {
        initAdapter();
    }
}
