/*
 * Holds native ad metadata as a JSONObject built from a live ad object using the native format
 * configuration, and derives the content type and IDs from it. The constructor and clear both
 * reload the configuration adapter, and onDestroy drops the metadata.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FacebookNativeAdData extends BaseAdData<Object> {

    public final AdObjectType adContext;
    public final AdSdk adSdk;
    public final AdFormat adFormat;
    public JSONObject response;
    public FacebookNativeConfig adapter;

    public FacebookNativeAdData(AdSdk adSdk, AdFormat adFormat, AdObjectType adContext) {
        super();
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        this.adContext = adContext;
        loadAdapter();
    }

    @Override
    public void setRef(@NonNull WeakReference<Object> adObj) {
        // Returns with nothing changed when the referenced ad has been garbage-collected.
        // Otherwise response is rebuilt from scratch using the adapter loaded at construction or
        // by the last clear.
        if (adObj.get() == null) return;
        response = AdMetadataJsonBuilder.build(adContext, adObj.get(),
                adapter.getNativeConfig().getMe(),
                adapter.getNativeConfig().getKeys(),
                adapter.getNativeConfig().getActualMd(adSdk, adFormat));
    }

    @Override
    public void clear() {
        loadAdapter();
    }

    @NonNull
    @Override
    public AdContentType getType() {
        if (response == null) {
            return AdContentType.UNKNOWN;
        } else {
            // Gives VIDEO only when video_url is present and non-empty. A missing key reads as an
            // empty string, so a missing key and a null response both give UNKNOWN.
            String video = response.optString("video_url", "");
            if (!video.isEmpty()) {
                return AdContentType.VIDEO;
            } else {
                return AdContentType.UNKNOWN;
            }
        }
    }

    @Override
    @Nullable
    public Object getData() {
        return response;
    }

    @Override
    @Nullable
    public String getAdId() {
        // optString with a null fallback yields null when ct is absent, and getVersion turns that
        // null into an empty string.
        return response != null ? response.optString("ct", null) : null;
    }

    @NonNull
    @Override
    public String getVersion() {
        String adId = getAdId();
        return adId != null ? adId : "";
    }

    @Override
    public void onDestroy() {
        this.response = null;
    }

    public final void loadAdapter() {
        adapter = (FacebookNativeConfig) AdConfigManager.getInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.NATIVE);
    }

    @Nullable
    public String getRequestId() {
        // Without a fallback, optString returns an empty string for a missing key. So this is null
        // only when response is null.
        return response != null ? response.optString("request_id") : null;
    }
}
