/*
 * Fetches a site's blocklist configuration with a GET request and reports the outcome through the
 * loader's callback. The URL is built from siteId only when createLoader runs, so setSiteId must
 * have stored a non-empty ID by then. A success passes the response through; a failure is logged
 * and mapped to a result code, and in both cases nothing is sent when no callback is set.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BlocklistConfigRequest extends AdLoaderBase<Object> {

    @NonNull
    public String siteId;

    public BlocklistConfigRequest(@NonNull String siteId, @NonNull AdContent adContent, @Nullable Class<Object> objectClass, @Nullable Callback<Object> callback) {
        super(adContent, objectClass, callback);
        setSiteId(siteId);
    }

    public void setSiteId(@NonNull String siteId) {
        // Null or empty IDs are ignored, so any siteId stored earlier stays in place.
        if (siteId != null && !TextUtils.isEmpty(siteId)) {
            this.siteId = siteId;
        }
    }

    @NonNull
    @Override
    public NetworkRequest<Object> createLoader() {
        return new NetworkRequest<>(AdNetworkType.GET, "https://cdn.example/" + siteId + "/config.json", new AdCallback<Object>() {
            @Override
            public void onSuccess(@NonNull String url, @NonNull String data, @Nullable Object response) {
                if (getCallback() != null) {
                    getCallback().onResult(ConfigResult.SUCCESS, url, response);
                }
            }

            @Override
            public void onError(String key, int errorCode, @Nullable String errorMessage) {
                logConfigFailure("Blocklist", "ge_bl_exist", errorCode, errorMessage);
                ConfigResult result = ConfigResult.FAILURE;
                // An HTTP 403 turns the failure into FAILURE_AND_STOP, while any other code, for
                // example 500, stays a plain FAILURE.
                if (errorCode == 403) {
                    // If SDK is Inactive
                    result = ConfigResult.FAILURE_AND_STOP;
                    Logger2.logWarning("Warning: Example SDK is Inactive OR Arrived at Impressions Quota");
                }
                if (getCallback() != null) {
                    // On error the URL slot carries a text with the code and message, such as
                    // "\nError Code: 404, message: Not Found", and the response is null.
                    getCallback().onResult(result, "\nError Code: " + errorCode + ", message: " + errorMessage, null);
                }
            }
        });
    }

    @Nullable
    @Override
    public Class<Object> getResultClass() {
        // No result class is supplied, so the base loader is given null here.
        return null;
    }

    @Override
    public boolean isCacheable() {
        return true;
    }
}
