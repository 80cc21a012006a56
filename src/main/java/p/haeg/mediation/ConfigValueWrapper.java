/*
 * Fetches the SDK configuration with a GET request and passes the raw response text to the
 * loader's callback. The URL is built from two strings in the block-list provider, each with a
 * fallback, plus an extra segment when the experiment-sample flag is set. The loader is mandatory
 * and declares no response class, so callers get the response string rather than a parsed object.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ConfigValueWrapper extends AdLoaderBase<Object> {

    public ConfigValueWrapper(@NonNull AdContent s, @Nullable Class<Object> aClass, @Nullable Callback<Object> callback) {
        super(s, aClass, callback);
    }

    @Nullable
    @Override
    public Class<Object> getResultClass() {
        return null;
    }

    public boolean isDebugMode() {
        return RemoteConfig.INSTANCE.isExpSample();
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    @NonNull
    @Override
    public NetworkRequest<Object> createLoader() {

        // With the flag off the URL is "https:" + api base + endpoint + "/android"; with it on,
        // "/v10" goes before "/android". The api value must begin with "//" to join the scheme.
        String url = "https:" + SdkConfigHolder.INSTANCE.getBlockListProvider().getString("apiUrl", "//gw.sdk.example/api/")
                + SdkConfigHolder.INSTANCE.getBlockListProvider().getString("sdkConfigEndpoint", "sdk_config")
                + (RemoteConfig.INSTANCE.isExpSample() ? "/v10" : "") + "/android";

        return new NetworkRequest<>(
                AdNetworkType.GET,
                url,
                new AdCallback<Object>() {
                    @Override
                    public void onSuccess(@NonNull String response, @NonNull String url, @Nullable Object data) {
                        // With no callback set, the response is dropped.
                        if (getCallback() != null) {
                            getCallback().onResult(ConfigResult.SUCCESS, response, data);
                        }
                    }

                    @Override
                    public void onError(String functionName, int code, @Nullable String message) {
                        // The failure is logged before the callback check, so it is recorded even
                        // with no callback; the callback then gets the code and message as text
                        // and null data.
                        logConfigFailure("SDK Config", "ge_sdk_c_exist", code, message);
                        if (getCallback() != null) {
                            getCallback().onResult(ConfigResult.FAILURE, "\nError Code: " + code + ", message: " + message, null);
                        }
                    }
                }
        );
    }

}
