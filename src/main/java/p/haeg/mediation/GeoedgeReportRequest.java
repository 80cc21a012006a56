/*
 * Sends the ad content's JSON as a one-off, non-cacheable POST to a report endpoint. Both the
 * response and any error are ignored.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GeoedgeReportRequest extends AdLoaderBase<ReportResponse> {

    public GeoedgeReportRequest(@NonNull AdContent content) {
        super(content, ReportResponse.class, null);
    }

    @NonNull
    @Override
    public NetworkRequest<ReportResponse> createLoader() {
        // Only "https:" is prepended, so the apiUrl value, configured or default, must begin with
        // "//". The reportEndpoint value is appended directly after it.
        return new NetworkRequest<>(AdNetworkType.POST,
                "https:"+SdkConfigHolder.INSTANCE.getBlockListProvider().getString("apiUrl", "//gw.geoedge.be/api/") +
                        SdkConfigHolder.INSTANCE.getBlockListProvider().getString("reportEndpoint", "report"), adUnit.toJson(),
                new AdCallback<ReportResponse>() {
                    // Both callbacks are empty, so success and failure look the same to the
                    // caller.
                    @Override
                    public void onSuccess(@NonNull String url, @NonNull String responseString, @Nullable ReportResponse responseModel) {

                    }

                    @Override
                    public void onError(String url, int errorCode, @Nullable String error) {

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
        // Reports are never cached, so each send makes a new request.
        return false;
    }

}
