package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GeoedgeReportRequest extends AdLoaderBase<AdResponse> {

    public GeoedgeReportRequest(@NonNull AdContent content) {
        super(content, AdResponse.class, null);
    }

    @NonNull
    @Override
    public NetworkRequest<AdResponse> createLoader() {
        return new NetworkRequest<>(AdNetworkType.POST,
                "https:"+SdkConfigHolder.INSTANCE.getBlockListProvider().getString("apiUrl", "//gw.geoedge.be/api/") +
                        SdkConfigHolder.INSTANCE.getBlockListProvider().getString("reportEndpoint", "report"), adContent.getPayload(),
                new AdCallback<AdResponse>() {
                    @Override
                    public void onSuccess(@NonNull String url, @NonNull String responseString, @Nullable AdResponse responseModel) {

                    }

                    @Override
                    public void onError(String url, int errorCode, @Nullable String error) {

                    }
                });
    }

    @Nullable
    @Override
    public Class<AdResponse> getResultClass() {
        return AdResponse.class;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

}
