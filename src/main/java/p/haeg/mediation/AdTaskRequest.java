/*
 * A cacheable request whose loader POSTs the ad unit's network JSON and reports the outcome to the
 * optional callback as SUCCESS with the parsed ReportResponse body, or as FAILURE.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AdTaskRequest extends AdLoadRequest<ReportResponse> {
    public AdTaskRequest(@NonNull AdContent adUnit, @Nullable Class<ReportResponse> resultClass, @Nullable Callback<ReportResponse> callback) {
        super(adUnit, resultClass, callback);
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    @Nullable
    @Override
    public Class<ReportResponse> getResultClass() {
        // The class passed to the constructor is ignored; ReportResponse is always returned.
        return ReportResponse.class;
    }

    @NonNull
    @Override
    public NetworkRequest<ReportResponse> createLoader() {
        // The URL is "https:" followed by the apiUrl value and then the evEndpoint value, each
        // falling back to its built-in default when unset. Nothing is inserted between the parts,
        // so apiUrl must begin with "//" and end with "/".
        String url = "https:" + SdkConfigHolder.INSTANCE.getBlockListProvider().getString("apiUrl", "//gw.adgateway.example/api/") + SdkConfigHolder.INSTANCE.getBlockListProvider().getString("evEndpoint", "event");
        return new NetworkRequest<>(AdNetworkType.POST, url, adUnit.getNetworkInfoJson(), new AdCallback<ReportResponse>() {
            @Override
            public void onSuccess(@NonNull String httpMethod, @NonNull String url, @Nullable ReportResponse responseBody) {
                if (callback != null) {
                    callback.onResult(ConfigResult.SUCCESS, httpMethod, responseBody);
                }
            }

            @Override
            public void onError(String httpMethod, int errorCode, @Nullable String errorMessage) {
                if (callback != null)
                    callback.onResult(ConfigResult.FAILURE, null, null);
            }
        });
    }
}
