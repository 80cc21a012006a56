/*
 * Loads a remote JavaScript SDK file with a GET request and reports the outcome to the optional
 * callback. Success passes the URL and response through unchanged; failure logs a configuration
 * failure and sends an error string in place of the URL with a null payload. Results are marked
 * cacheable.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GeoedgeSdkLoader extends AdLoaderBase<Object> {

    public GeoedgeSdkLoader(@Nullable AdContent adContent, @Nullable Class<Object> response, @Nullable Callback<Object> callback) {
        super(adContent, response, callback);
    }

    @Nullable
    @Override
    public Class<Object> getResultClass() {
        return null;
    }

    @NonNull
    @Override
    public NetworkRequest<Object> createLoader() {
        return new NetworkRequest<>(AdNetworkType.GET, "https://rumcdn.geoedge.be/sdk/v1/sdk.min.js",
                new AdCallback<Object>() {
                    @Override
                    public void onSuccess(@NonNull String url, @NonNull String contentType, @Nullable Object response) {
                        if (getCallback() != null) {
                            getCallback().onResult(ConfigResult.SUCCESS, url, response);
                        }
                    }

                    @Override
                    public void onError(String url, int errorCode, @Nullable String message) {
                        // Logged before the callback check, so failures are recorded even when no
                        // callback is set.
                        logConfigFailure("Wrapper", "ge_sdk_w_exist", errorCode, message);
                        if (getCallback() != null) {
                            // The second argument carries error text here; for example code 404
                            // gives a string ending in "Error Code: 404, message: " followed by
                            // the message.
                            getCallback().onResult(ConfigResult.FAILURE, "\nError Code: " + errorCode + ", message: " + message, null);
                        }
                    }
                });
    }

    @Override
    public boolean isCacheable() {
        return true;
    }
}
