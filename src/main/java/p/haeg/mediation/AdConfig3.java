/*
 * Turns verification results for one mediated ad into callbacks. A per-ad listener is called
 * synchronously; a global AHListener gets analyzed or incident info posted to the main thread. Two
 * flags gate the global reports: isReleased is set by onResume or markReleased, and isDestroyed by
 * an incident with primary reasons. Construction, onStart and onStop replace both with fresh false
 * flags. Analyzed reports skip native ads, and full-screen incidents are delayed and state whether
 * a new ad may be loaded.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.diagnostic.AHAdAnalyzedResult;
import com.appharbr.sdk.engine.listeners.AHAnalyze;
import com.appharbr.sdk.engine.listeners.AHIncident;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.appharbr.sdk.engine.listeners.AdAnalyzedInfo;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdConfig3 {

    /**
     * Set once an incident with primary reasons arrives; later verified or not-verified reports
     * then skip the global listener.
     */
    public AtomicBoolean isDestroyed;
    /**
     * Set by onResume; later global reports are skipped, and full-screen incidents say no new ad
     * may be loaded.
     */
    public AtomicBoolean isReleased;

    public AdConfig3() {
        initFlags();
    }

    public void onStart() {
        initFlags();
    }

    public void onStop() {
        initFlags();
    }

    public final void initFlags() {
        // Called from the constructor, so both flags exist before any report arrives.
        isDestroyed = new AtomicBoolean(false);
        isReleased = new AtomicBoolean(false);
    }

    public void onResume() {
        markReleased();
    }

    public void markReleased() {
        isReleased.set(true);
    }

    public void reportNotVerified(
            @Nullable Object mediatedAd,
            @NonNull AdFormat adFormat,
            AdSdk adSdk,
            @Nullable String adUnitId,
            @NonNull DirectMediationAdNotVerifyReason reason,
            @Nullable AdVerificationListener notVerifiedListener,
            @Nullable AHListener globalListener
    ) {
        // The per-ad listener is always told, whatever the flags or format.
        if (notVerifiedListener != null) {
            notVerifiedListener.onAdNotVerified(
                    mediatedAd,
                    adFormat,
                    reason,
                    adSdk.getId(),
                    adSdk.getName(),
                    System.currentTimeMillis()
            );
        }
        // Global reports stop once the ad is released or destroyed, and native ads never get an
        // analyzed report.
        if (!isReleased.get() && !isDestroyed.get()) {
            if (adFormat != AdFormat.NATIVE) {
                AdAnalyzedInfo analyzeInfo = new AdAnalyzedInfo(toAnalyzedResult(reason));
                analyzeInfo.setView(mediatedAd);
                analyzeInfo.setAdFormat(adFormat);
                analyzeInfo.setUnitId(adUnitId);
                analyzeInfo.setAdNetwork(adSdk);

                // A global listener that is not an AHAnalyze gets nothing here; the onAnalyzed
                // hook runs in the same posted task.
                if (globalListener instanceof AHAnalyze) {
                    AdUtils.postToMainThread(() -> {
                        ((AHAnalyze) globalListener).onAdAnalyzed(analyzeInfo);
                        onAnalyzed(analyzeInfo);
                    });
                }
            }
        }
    }

    public void reportVerified(
            @Nullable Object mediatedAd,
            @NonNull AdFormat adFormat,
            AdSdk adSdk,
            @NonNull String adUnitId,
            @Nullable AdVerificationListener verifiedListener,
            @Nullable AHListener globalListener
    ) {
        if (verifiedListener != null) {
            verifiedListener.onAdVerified(
                    mediatedAd,
                    adFormat,
                    adSdk.getId(),
                    adSdk.getName(),
                    System.currentTimeMillis()
            );
        }
        if (!isReleased.get() && !isDestroyed.get()) {
            if (adFormat != AdFormat.NATIVE) {
                // A verified ad always reports a load-time success, whereas the not-verified path
                // maps its reason through toAnalyzedResult.
                AdAnalyzedInfo analyzeInfo = new AdAnalyzedInfo(AHAdAnalyzedResult.ANALYZED_SUCCESSFULLY_ON_AD_LOAD);
                analyzeInfo.setView(mediatedAd);
                analyzeInfo.setAdFormat(adFormat);
                analyzeInfo.setUnitId(adUnitId);
                analyzeInfo.setAdNetwork(adSdk);

                if (globalListener instanceof AHAnalyze) {
                    AdUtils.postToMainThread(() -> {
                        ((AHAnalyze) globalListener).onAdAnalyzed(analyzeInfo);
                        onAnalyzed(analyzeInfo);
                    });
                }
            }
        }
    }

    public void reportIncident(
            @Nullable Object mediatedAd,
            @NonNull AdFormat adFormat,
            @NonNull AdSdk adSdk,
            @Nullable String creativeId,
            @NonNull String adUnitId,
            @Nullable AHListener globalListener,
            @Nullable AdVerificationListener verifiedListener,
            @NonNull Set<AdBlockReason> primaryReasons,
            @NonNull Set<AdBlockReason> secondaryReasons
    ) {
        // With no reasons at all nothing happens, not even the flag change.
        if (primaryReasons.isEmpty() && secondaryReasons.isEmpty()) return;

        // The old value is captured before the set, so only the first incident with primary
        // reasons leads to onAdBlocked.
        boolean wasDestroyed = isDestroyed.get();
        if (!primaryReasons.isEmpty()) isDestroyed.set(true);

        if (verifiedListener != null) {
            verifiedListener.onAdIncident(
                    mediatedAd,
                    adFormat,
                    adUnitId,
                    adSdk.getId(),
                    adSdk.getName(),
                    !TextUtils.isEmpty(creativeId) ? creativeId : "",
                    primaryReasons.toArray(new AdBlockReason[0]),
                    secondaryReasons.toArray(new AdBlockReason[0]),
                    System.currentTimeMillis()
            );
            // When a per-ad listener exists it alone receives the incident; the global listener is
            // not told.
            return;
        }
        if (globalListener == null) return;

        // Non-full-screen formats can always load a new ad; full-screen ones only while not
        // released.
        boolean canLoadNewAd = adFormat.isFullScreenFormat() ? !isReleased.get() : true;
        AdIncidentInfo incidentInfo = new AdIncidentInfo(
                primaryReasons.toArray(new AdBlockReason[0]),
                secondaryReasons.toArray(new AdBlockReason[0]),
                canLoadNewAd
        );
        incidentInfo.setView(mediatedAd);
        incidentInfo.setAdFormat(adFormat);
        incidentInfo.setUnitId(adUnitId);
        incidentInfo.setAdNetwork(adSdk);
        incidentInfo.setCreativeId(creativeId);

        AdUtils.postToMainThreadDelayed(() -> {
            if (!primaryReasons.isEmpty() && !wasDestroyed) {
                // isReleased is read again when the task runs, so a release during the delay turns
                // off shouldLoadNewAd for onAdBlocked.
                incidentInfo.setShouldLoadNewAd(adFormat.isFullScreenFormat() && !isReleased.get());
                globalListener.onAdBlocked(incidentInfo);
                onIncident(incidentInfo);
            }
            if (globalListener instanceof AHIncident) {
                // AHIncident gets its own value: true only with primary reasons and canLoadNewAd
                // from report time. Incidents with only secondary reasons reach just this
                // callback.
                incidentInfo.setShouldLoadNewAd(!primaryReasons.isEmpty() && canLoadNewAd);
                ((AHIncident) globalListener).onAdIncident(incidentInfo);
            }
        }, getIncidentDelay(canLoadNewAd, adFormat));
    }

    public final long getIncidentDelay(boolean canLoadNewAd, AdFormat adFormat) {
        // Example: a full-screen format with canLoadNewAd true is delayed by 800; a
        // non-full-screen format, or a released full-screen one, is posted with 0.
        return canLoadNewAd && adFormat.isFullScreenFormat() ? 800L : 0L;
    }

    public final AHAdAnalyzedResult toAnalyzedResult(@NonNull DirectMediationAdNotVerifyReason reason) {
        return switch (reason) {
            // Timeouts and display-time validation mean the ad will be checked when shown; every
            // other reason maps to an unsupported network or version.
            case TIMEOUT, AD_VALIDATED_ON_DISPLAY -> AHAdAnalyzedResult.WILL_ANALYZE_ON_DISPLAY;
            default -> AHAdAnalyzedResult.NOT_ANALYZED_UNSUPPORTED_AD_NETWORK_OR_VERSION_MISMATCH;
        };
    }

    public final void onAnalyzed(AdAnalyzedInfo analysisInfo) {

    }

    public final void onIncident(AdIncidentInfo incidentInfo) {

    }
}
