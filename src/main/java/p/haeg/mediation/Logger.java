/*
 * Sends sampled events. Each entry point fills an AdContent with a tag, an event type and an
 * optional payload. It wraps that in an AdTaskRequest with a response callback and enqueues it on
 * AdRequestManager. isRateAllowed gates every send using the "rates" config, and cacheLastValue
 * moves a stored value into "<label>_last".
 */
package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.storage.AHStorage;

import java.util.Locale;

import org.json.JSONObject;

public class Logger {
    public static void sendEvent(@NonNull ErrorType eventType, @Nullable String payload) {
        sendEventInternal(null, eventType, eventType.name(), payload, new AdContent("", null));
    }

    public static void sendEventWithBuilder(@NonNull ErrorType eventType, @Nullable String payload, @NonNull AdContent contentBuilder) {
        sendEventInternal(null, eventType, eventType.name(), payload, contentBuilder);
    }

    public static void sendEventWithLabel(@NonNull ErrorType eventType, @NonNull String label, @Nullable String payload) {
        sendEventInternal(null, eventType, label, payload, new AdContent("", null));
    }

    public static void sendEventInternal(@Nullable String initLabel, @NonNull ErrorType eventType, @NonNull String label, @Nullable String payload, @NonNull AdContent contentBuilder) {
        // An event that is sampled out still rotates the label's stored value, as a successful
        // send would.
        if (!isRateAllowed(eventType)) {
            cacheLastValue(initLabel);
            return;
        }
        contentBuilder.setTag(label);
        contentBuilder.setRequestType(eventType);
        if (!TextUtils.isEmpty(payload)) {
            contentBuilder.setPayload(payload);
        }

        final AdTaskRequest request = new AdTaskRequest(contentBuilder, ReportResponse.class, (result, config, response) -> {
            // Storage under initLabel is rotated only on a successful response, so a failed send
            // keeps the value where it was.
            if (ConfigResult.SUCCESS == result && !TextUtils.isEmpty(initLabel)) {
                cacheLastValue(initLabel);
            }
        });

        AdRequestManager.getInstance().sendRequest(request);
    }

    public static boolean isRateAllowed(@NonNull ErrorType eventType) {
        final JSONObject blockListByLabels = SdkConfigHolder.INSTANCE.getBlockListProvider().getObject("rates");
        if (blockListByLabels.length() < 1) {
            return true;
        }
        // Lookup order is the lowercased enum name, then "default", then 1.0. For example,
        // {"default":0.25} gives every type without its own key a 0.25 chance.
        Double chanceFromConfigForLevel = blockListByLabels.optDouble(eventType.name().toLowerCase(Locale.US), blockListByLabels.optDouble("default", 1d));
        return AdUtils.rollChanceDouble(chanceFromConfigForLevel);
    }

    public static void cacheLastValue(@Nullable String label) {
        if (!TextUtils.isEmpty(label)) {
            // Nothing happens for an empty label. Otherwise the value (empty string if absent)
            // moves to "<label>_last" with a millisecond timestamp, and the original key is
            // removed.
            AHStorage.getInstance().putString(label + "_last", AHStorage.getInstance().getString(label, ""));
            AHStorage.getInstance().putLong(label + "_last_time", System.currentTimeMillis());
            AHStorage.getInstance().remove(label);
        }
    }
}
