/*
 * Posts the ad unit's network info to the configured debug endpoint and reports the outcome to the
 * callback as success or failure. The result is typed as ReportResponse and is never cached.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DebugReportRequest extends AdLoadRequest<ReportResponse> {

    public DebugReportRequest(@NonNull AdContent adContent, @Nullable Class<ReportResponse> clazz, @Nullable Callback<ReportResponse> callback) {
        super(adContent, clazz, callback);
    }

    @NonNull
    @Override
    public NetworkRequest<ReportResponse> createLoader() {
        SdkConfigHolder configHolder = SdkConfigHolder.INSTANCE;
        // The URL is "https:" followed by the apiUrl value and then the dbgEndpoint value from the
        // block-list provider, each falling back to its default. The two values are joined with no
        // separator, so apiUrl must end with a slash.
        return new NetworkRequest<>(AdNetworkType.POST,
                "https:" + configHolder.getBlockListProvider().getString("apiUrl", "//gateway.example/api/")
                        + configHolder.getBlockListProvider().getString("dbgEndpoint", "debug"),
                adUnit.getNetworkInfoJson(), new AdCallback<ReportResponse>() {

            @Override
            public void onSuccess(@NonNull String url, @NonNull String responseMessage, @Nullable ReportResponse result) {
                // With a null callback the request still runs, but no one learns the outcome.
                if (callback != null) {
                    callback.onResult(ConfigResult.SUCCESS, url, result);
                }
            }

            @Override
            public void onError(String url, int errorCode, @Nullable String errorMessage) {
                if (callback != null) {
                    // On error the url, code and message are dropped, and the callback only
                    // receives FAILURE with null url and result.
                    callback.onResult(ConfigResult.FAILURE, null, null);
                }
            }

        });
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Nullable
    @Override
    public Class<ReportResponse> getResultClass() {
        return ReportResponse.class;
    }
}
