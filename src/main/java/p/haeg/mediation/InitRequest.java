package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public class InitRequest extends AdLoadRequest<AdResponse> {

    public final JSONObject requestBody;

    public InitRequest(@NonNull AdContent adUnit, @Nullable Class<AdResponse> resultClass, @Nullable Callback<AdResponse> callback) {
        super(adUnit, resultClass, callback);
        this.requestBody = adUnit.toJson();
    }

    @NonNull
    @Override
    public NetworkRequest<AdResponse> createLoader() {
        return new NetworkRequest<>(AdNetworkType.POST, "https:" + SdkConfigHolder.INSTANCE.getBlockListProvider().getString("apiUrl", "//gw.service.example/api/") + SdkConfigHolder.INSTANCE.getBlockListProvider().getString("initEndpoint", "init"), requestBody, new AdCallback<AdResponse>() {
            @Override
            public void onSuccess(@NonNull String requestId, @NonNull String requestPath, @Nullable AdResponse data) {
                if (callback != null) callback.onResult(ConfigResult.SUCCESS, requestId, data);
            }

            @Override
            public void onError(String requestId, int code, @Nullable String message) {
                EventReporter.report(ErrorType.REQUEST_FAILED, "Impression Failed, " + " Session duration in seconds: " +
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
    public Class<AdResponse> getResultClass() {
        return AdResponse.class;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }
}
