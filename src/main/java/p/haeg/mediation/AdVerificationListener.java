/*
 * Sits between an ad and two AdQualityListener targets: verifyListener for load-time results, and
 * displayListener, attached by setDisplayListener, for display-time results. scheduleTimeout
 * starts a per-view timer on AdExecutor that reports TIMEOUT through onAdNotVerified if no result
 * arrives first. Every callback cancels that view's timer. displayPending records whether the next
 * incident or verification belongs to display, and it is reset after each such result.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdVerificationListener implements AdQualityListener {
    /**
     * Holds one pending timeout per ad view; entries are removed when cancelled or when the view
     * gets a result.
     */
    public final Map<Object, ScheduledFuture<?>> pendingFutures;
    public final long timeoutMillis;
    public AdQualityListener verifyListener;
    public AdQualityListener displayListener;
    public AtomicBoolean displayPending;
    /**
     * Start time of the current timeout, reset to null as soon as any result arrives.
     */
    public Long lastTimestamp = null;

    public AdVerificationListener(@Nullable AdQualityListener listener, Long timeoutMillis) {
        this.verifyListener = listener;
        // A null timeout falls back to SdkDefaults.DEFAULT_TIMEOUT_MILLIS.
        this.timeoutMillis = timeoutMillis == null ? SdkDefaults.DEFAULT_TIMEOUT_MILLIS : timeoutMillis;
        this.pendingFutures = new HashMap<>();
        displayPending = new AtomicBoolean(false);
    }

    public void scheduleTimeout(@NonNull Object adView, @NonNull AdFormat adFormat, int sdkVersion, @NonNull String sdkName) {
        // Rescheduling replaces any earlier timer for the same view, so at most one timeout is
        // pending per view.
        cancelTimeout(adView); // Cancel any existing tasks for the adView
        lastTimestamp = System.currentTimeMillis();
        // A new load cycle starts in verify mode until setDisplayListener is called.
        displayPending.set(false);
        // On expiry the timer calls onAdNotVerified, which removes this future from the map and
        // notifies only verifyListener.
        ScheduledFuture<?> future = AdExecutor.getInstance().scheduleInBackground(new Task(() ->
            onAdNotVerified(adView, adFormat, DirectMediationAdNotVerifyReason.TIMEOUT, sdkVersion, sdkName, System.currentTimeMillis())), timeoutMillis, TimeUnit.MILLISECONDS);
        pendingFutures.put(adView, future);
    }

    @Override
    public void onAdIncident(
        @Nullable Object adView,
        @NonNull AdFormat adFormat,
        @Nullable String adData,
        int sdkVersion,
        @NonNull String sdkName,
        @NonNull String sdkSessionId,
        @NonNull AdBlockReason[] incidentType,
        @NonNull AdBlockReason[] adBlockReason,
        long incidentData) {
        cancelTimeout(adView);
        lastTimestamp = null;
        // With display pending, the incident is forwarded to displayListener as a display
        // incident; otherwise verifyListener gets a plain incident.
        if (displayPending.get()) {
            if (displayListener != null)
                displayListener.onAdIncidentOnDisplay(adView, adFormat, adData, sdkVersion, sdkName, sdkSessionId, incidentType, adBlockReason, incidentData);
        } else {
            if (verifyListener != null)
                verifyListener.onAdIncident(adView, adFormat, adData, sdkVersion, sdkName, sdkSessionId, incidentType, adBlockReason, incidentData);
        }
        // Reset afterwards so the next result goes to verifyListener unless setDisplayListener is
        // called again.
        displayPending.set(false);
    }

    @Override
    public void onAdIncidentOnDisplay(
        @Nullable Object adView,
        @NonNull AdFormat adFormat,
        @Nullable String adData,
        int sdkVersion,
        @NonNull String sdkName,
        @NonNull String sdkSessionId,
        @NonNull AdBlockReason[] incidentType,
        @NonNull AdBlockReason[] adBlockReason,
        long incidentData) {
        cancelTimeout(adView);
        displayPending.set(false);
        lastTimestamp = null;
        // Display incidents go to both listeners, each only if it is set.
        if (verifyListener != null)
            verifyListener.onAdIncidentOnDisplay(adView, adFormat, adData, sdkVersion, sdkName, sdkSessionId, incidentType, adBlockReason, incidentData);
        if (displayListener != null)
            displayListener.onAdIncidentOnDisplay(adView, adFormat, adData, sdkVersion, sdkName, sdkSessionId, incidentType, adBlockReason, incidentData);
    }

    @Override
    public void onAdNotVerified(@Nullable Object view, @NonNull AdFormat adFormat, @NonNull DirectMediationAdNotVerifyReason reason, int sdkVersion, @NonNull String sdkName, long timestamp) {
        cancelTimeout(view);
        lastTimestamp = null;
        // displayListener never hears about not-verified results, including timeouts.
        if (verifyListener != null)
            verifyListener.onAdNotVerified(view, adFormat, reason, sdkVersion, sdkName, timestamp);
    }

    @Override
    public void onAdVerified(@Nullable Object view, @NonNull AdFormat adFormat, int sdkVersion, @NonNull String sdkName, long customIdVerificationBlockOnFirstOnlyDelayed) {
        cancelTimeout(view);
        lastTimestamp = null;
        // Uses the same routing as onAdIncident: in display mode the result goes only to
        // displayListener.
        if (displayPending.get()) {
            if (displayListener != null)
                displayListener.onAdVerified(view, adFormat, sdkVersion, sdkName, customIdVerificationBlockOnFirstOnlyDelayed);
        } else {
            if (verifyListener != null)
                verifyListener.onAdVerified(view, adFormat, sdkVersion, sdkName, customIdVerificationBlockOnFirstOnlyDelayed);
        }
        displayPending.set(false);
    }

    public void setDisplayListener(@Nullable Object adView, @Nullable AdQualityListener displayListener) {
        this.displayListener = displayListener;
        // Switching to display mode also cancels the view's load timer, so a TIMEOUT no longer
        // follows.
        displayPending.set(true);
        cancelTimeout(adView);
    }

    public final void cancelTimeout(@Nullable Object adView) {
        if (adView == null) {
            return;
        }
        // Null views and views without a timer are ignored; cancel(false) lets a task that is
        // already running finish.
        if (pendingFutures.containsKey(adView) && pendingFutures.get(adView) != null) {
            pendingFutures.get(adView).cancel(false);
            pendingFutures.remove(adView);
        }
    }

    public void release() {
        cancelAllTimeouts();
        if (verifyListener != null)
            verifyListener = null;
        if (displayListener != null)
            displayListener = null;
    }


    public final void cancelAllTimeouts() {
        for (Map.Entry<Object, ScheduledFuture<?>> entry : pendingFutures.entrySet()) {
            // Unlike cancelTimeout, this interrupts timers that are already running.
            entry.getValue().cancel(true);
        }
        pendingFutures.clear();
    }
}
