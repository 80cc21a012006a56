/*
 * Network request that posts a report built from an ad's content and a timestamp. It hands the
 * parsed ReportResponse, or a failure, to the inherited callback.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public class ReportRequest extends AdLoadRequest<ReportResponse> {

    public final long timestamp;

    public ReportRequest(long timestamp, @NonNull AdContent adUnit) {
        super(adUnit, ReportResponse.class, null);
        this.timestamp = timestamp;
    }

    @NonNull
    @Override
    public NetworkRequest<ReportResponse> createLoader() {
        // The URL is "https:" followed by the apiUrl and reportEndpoint values from the block list
        // provider, each falling back to its default when missing.
        return new NetworkRequest<>(AdNetworkType.POST,
                "https:" + SdkConfigHolder.INSTANCE.getBlockListProvider().getString("apiUrl", "//gw.adservice.example/api/") + SdkConfigHolder.INSTANCE.getBlockListProvider().getString("reportEndpoint", "report"),
                buildBody(), new AdCallback<ReportResponse>() {
            @Override
            public void onSuccess(@NonNull String loaderId, @NonNull String sourceId, @Nullable ReportResponse blockListResponse) {
                // callback may be null, in which case the response is dropped.
                if (callback != null) {
                    callback.onResult(ConfigResult.SUCCESS, loaderId, blockListResponse);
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

    /**
     * The report's body: the ad's content with the time limit that ran out.
     */
    @NonNull
    public JSONObject buildBody() {
        return adUnit.toJsonWithTimeout(timestamp);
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
