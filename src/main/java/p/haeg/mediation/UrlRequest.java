package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Reports an ad whose landing URL became known after its impression: posts the ad's content, which
 * now carries the URL, to the report endpoint.
 */
public class UrlRequest extends AdLoadRequest<ReportResponse> {

    public UrlRequest(@NonNull AdContent adUnit) {
        super(adUnit, ReportResponse.class, null);
    }

    @NonNull
    @Override
    public NetworkRequest<ReportResponse> createLoader() {
        return new NetworkRequest<>(AdNetworkType.POST,
                "https:" + SdkConfigHolder.INSTANCE.getBlockListProvider().getString("apiUrl", "//gw.adservice.example/api/") + SdkConfigHolder.INSTANCE.getBlockListProvider().getString("reportEndpoint", "report"),
                adUnit.toJson(), new AdCallback<ReportResponse>() {
            @Override
            public void onSuccess(@NonNull String loaderId, @NonNull String sourceId, @Nullable ReportResponse response) {
                if (callback != null) {
                    callback.onResult(ConfigResult.SUCCESS, loaderId, response);
                }
            }

            @Override
            public void onError(String loaderId, int errorCode, @Nullable String description) {
                if (callback != null) {
                    callback.onResult(ConfigResult.FAILURE, null, null);
                }
            }
        });
    }

    @Nullable
    @Override
    public Class<ReportResponse> getResultClass() {
        return ReportResponse.class;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }
}
