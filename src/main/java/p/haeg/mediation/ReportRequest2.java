/*
 * Sends an ad report as a POST request and passes success or failure to an optional callback.
 * createLoader builds the body from the ad content's JSON with the sample, block and HTML flags.
 * The URL comes from the block-list provider's apiUrl and reportEndpoint settings, each with a
 * fallback. A 413 response sends a separate small debug report in place of the usual failure log,
 * and results are never cached.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ReportRequest2 extends AdLoadRequest<ReportResponse> {

    public final boolean isSample;
    public final boolean isBlock;
    public final boolean isHtmlRequest;

    public ReportRequest2(boolean isSample, boolean isBlock, boolean isHtmlRequest, @NonNull AdContent adUnit, @Nullable Class<ReportResponse> aClass, @Nullable Callback<ReportResponse> callback) {
        super(adUnit, aClass, callback);
        this.isSample = isSample;
        this.isBlock = isBlock;
        this.isHtmlRequest = isHtmlRequest;
    }


    @NonNull
    @Override
    public NetworkRequest<ReportResponse> createLoader() {

        // The URL is "https:" followed by apiUrl and reportEndpoint joined without a separator, so
        // apiUrl must start with // and end with a slash.
        return new NetworkRequest<>(AdNetworkType.POST,
                "https:" +
                        SdkConfigHolder.INSTANCE.getBlockListProvider().getString("apiUrl", "//gw.example/api/") +
                        SdkConfigHolder.INSTANCE.getBlockListProvider().getString("reportEndpoint", "report"),
                adUnit.toJsonWithOptions(isSample, isBlock, isHtmlRequest),
                new AdCallback<ReportResponse>() {
                    @Override
                    public void onSuccess(@NonNull final String url, @NonNull String response, @Nullable ReportResponse result) {
                        // On success the callback gets the URL and the parsed ReportResponse; without
                        // a callback the result is dropped.
                        if (callback != null) {
                            callback.onResult(ConfigResult.SUCCESS, url, result);
                        }
                    }

                    @Override
                    public void onError(String url, int code, @Nullable String response) {
                        // For 413 (body too large), a minimal entity_too_large report replaces the
                        // failure log that carries the full adUnit.
                        if (code == 413) {
                            sendEntityTooLargeLog();
                        } else {
                            Logger.sendEventWithBuilder(ErrorType.REQUEST_FAILED,
                                    "Report Failed," +
                                            " Is Sample: " + isBlock +
                                            " Is Block: " + isSample +
                                            " is Html Request: " + isHtmlRequest +
                                            " Session duration in seconds: " + SdkSession.INSTANCE.getSessionDurationSeconds() +
                                            " Code: " + code +
                                            " Message: " + response, adUnit);
                        }

                        // Every error code, 413 included, gives the callback FAILURE with a null
                        // URL and a null result.
                        if (callback != null) {
                            callback.onResult(ConfigResult.FAILURE, null, null);
                        }
                    }

                });
    }

    public final void sendEntityTooLargeLog() {
        // Limited by the DEBUG rate check; when it is not allowed, nothing is sent.
        if (!Logger.isRateAllowed(ErrorType.DEBUG)) {
            return;
        }
        // Only identifying fields are copied from adUnit, so the debug report stays small whatever
        // the size of the rejected content.
        AdContent adContent = new AdContent("", null);
        adContent.setTag("entity_too_large");
        adContent.setPayload("entity_too_large");
        adContent.setRequestType(ErrorType.DEBUG);
        if (adUnit != null) {
            adContent.setCustomId(adUnit.customId);
            adContent.setMediatorSdk(adUnit.getMediatorSdk());
            adContent.setAdapterSdk(adUnit.getAdapterSdk());
            adContent.setAdFormat(adUnit.getAdFormat());
            adContent.setParentAdFormat(adUnit.getParentAdFormat());
            adContent.setAdFormatConfig(adUnit.getAdFormatConfig());
        }

        // The empty callback ignores the debug request's outcome.
        DebugReportRequest reportRequest = new DebugReportRequest(adContent, ReportResponse.class, (configResult, url, result) -> {

        });

        AdRequestManager.getInstance().sendRequest(reportRequest);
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
