package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DebugReportRequest extends AdLoadRequest<DebugResponse> {

    public DebugReportRequest(@NonNull AdContent adContent, @Nullable Class<DebugResponse> clazz, @Nullable Callback<DebugResponse> callback) {
        super(adContent, clazz, callback);
    }

    @NonNull
    @Override
    public NetworkRequest<DebugResponse> createLoader() {
        SdkConfigHolder configHolder = SdkConfigHolder.INSTANCE;
        return new NetworkRequest<>(AdNetworkType.POST,
                "https:" + configHolder.getBlockListProvider().getString("apiUrl", "//gateway.example/api/")
                        + configHolder.getBlockListProvider().getString("dbgEndpoint", "debug"),
                adUnit.getRequestBody(), new AdCallback<DebugResponse>() {

            @Override
            public void onSuccess(@NonNull String url, @NonNull String responseMessage, @Nullable DebugResponse result) {
                if (callback != null) {
                    callback.onResult(ConfigResult.SUCCESS, url, result);
                }
            }

            @Override
            public void onError(String url, int errorCode, @Nullable String errorMessage) {
                if (callback != null) {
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
    public Class<DebugResponse> getResultClass() {
        return DebugResponse.class;
    }
}
