package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GeoedgeReportRequest extends AdLoaderBase<GeoedgeReportResponse> {

    public GeoedgeReportRequest(@NonNull AdContent content) {
        super(content, GeoedgeReportResponse.class, null);
    }

    @NonNull
    @Override
    public NetworkRequest<GeoedgeReportResponse> createLoader() {
        return new NetworkRequest<>(AdNetworkType.POST,
                "https:"+SdkConfigHolder.INSTANCE.getBlockListProvider().getString("apiUrl", "//gw.geoedge.be/api/") +
                        SdkConfigHolder.INSTANCE.getBlockListProvider().getString("reportEndpoint", "report"), adContent.getPayload(),
                new AdCallback<GeoedgeReportResponse>() {
                    @Override
                    public void onSuccess(@NonNull String url, @NonNull String responseString, @Nullable GeoedgeReportResponse responseModel) {

                    }

                    @Override
                    public void onError(String url, int errorCode, @Nullable String error) {

                    }
                });
    }

    @Nullable
    @Override
    public Class<GeoedgeReportResponse> getResultClass() {
        return GeoedgeReportResponse.class;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

}
