/*
 * Sends the initialization POST for an ad unit and reports the outcome through the request's
 * Callback. The body is the ad unit's JSON, taken once at construction. getResultClass always
 * returns ReportResponse, and responses are never cached.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public class InitRequest extends AdLoadRequest<ReportResponse> {

    public final JSONObject requestBody;

    public InitRequest(@NonNull AdContent adUnit, @Nullable Class<ReportResponse> resultClass, @Nullable Callback<ReportResponse> callback) {
        super(adUnit, resultClass, callback);
        this.requestBody = adUnit.toJson();
    }

    @NonNull
    @Override
    public NetworkRequest<ReportResponse> createLoader() {
        // The URL is "https:" followed by the configured base and endpoint with no separators
        // added, so the base must start with // and end with a slash. On success, SUCCESS is
        // passed with the request ID in the message slot. On error, an event with the code and
        // message is logged, then FAILURE is passed with nulls.
        return new NetworkRequest<>(AdNetworkType.POST, "https:" + SdkConfigHolder.INSTANCE.getBlockListProvider().getString("apiUrl", "//gw.service.example/api/") + SdkConfigHolder.INSTANCE.getBlockListProvider().getString("initEndpoint", "init"), requestBody, new AdCallback<ReportResponse>() {
            @Override
            public void onSuccess(@NonNull String requestId, @NonNull String requestPath, @Nullable ReportResponse data) {
                if (callback != null) callback.onResult(ConfigResult.SUCCESS, requestId, data);
            }

            @Override
            public void onError(String requestId, int code, @Nullable String message) {
                Logger.sendEventWithBuilder(ErrorType.REQUEST_FAILED, "Impression Failed, " + " Session duration in seconds: " +
                                SdkSession.INSTANCE.getSessionDurationSeconds() + " Code: " + code + " Message: "
                                + message,
                        adUnit);
                if (callback != null)
                    callback.onResult(ConfigResult.FAILURE, null, null);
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
