/*
 * Base class for mediation adapters that track one ad object of type T and forward lifecycle
 * events to an AdAdapterListener built for the current ad. verifyAd begins each verification
 * cycle: it releases whatever the previous cycle left, stores the new AdVerificationListener and,
 * for enabled networks, schedules its timeout. startTrackingWithListener later marks the tracker
 * released and attaches the display listener. The listener, resource holder and verification
 * listener are shared mutable fields that subclasses fill in. Every callback checks adListener for
 * null, because events may arrive before an ad loads or after release.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.configuration.model.AdapterStatus;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class BaseMediationAdapter<T> implements AdVerifier {

    /**
     * Weak, so the adapter does not keep the host's ad alive; destroy clears it.
     */
    public WeakReference<T> adObjectRef;
    public AdAdapterListener adListener;
    public AdapterBase2 adapter;
    public AdVerificationListener verificationListener;
    public AdFormat adFormat;
    /**
     * Created once per adapter on a new scope and passed into every AdNetworkParams that
     * createAdNetworkParams builds.
     */
    public final EventBus eventHandler;
    public AdConfig3 adTracker;

    public BaseMediationAdapter(@NonNull MediationParams adParams) {
        this.adObjectRef = new WeakReference<>((T) adParams.getAdObject());
        this.adFormat = adParams.getAdFormat();
        this.adTracker = new AdConfig3();
        this.eventHandler = new EventBus(ScopeHolder.INSTANCE.createScope());
    }

    @Override
    public void stopTracking(@NonNull Object ad, @NonNull AdFormat format) {
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }

    @Nullable
    public DirectMediationAdNotVerifyReason getNotVerifyReason(AdSdk sdk) {
        boolean sdkEnabled = AdConfigManager.getInstance().isNetworkEnabled(sdk);
        if (sdkEnabled) {
            if (AdapterManager.INSTANCE.getStatus(sdk) == AdapterStatus.VERSION_MISMATCH) {
                return DirectMediationAdNotVerifyReason.ADAPTER_VERSION_MISMATCH;
            } else {
                return null;
            }
        } else {
            return DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED;
        }
    }

    @Override
    public void startTracking(@NonNull Object ad, @NonNull AdFormat format) {
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }

    @Override
    public void pauseAd() {
        if (adListener != null) {
            adListener.onAdDestroyed();
        }
    }

    @Override
    public @NonNull AdResult getAdResult() {
        if (adListener != null) {
            return adListener.getAdResult();
        }
        // Without a listener for the current ad the result is UNKNOWN rather than null, which
        // keeps the @NonNull contract.
        return new AdResult(AdStateResult.UNKNOWN);
    }

    @Override
    public AdResult getDefaultResult() {
        return new AdResult(AdStateResult.UNKNOWN);
    }

    @Override
    public void startAd() {
        if (adListener != null) {
            adListener.onAdPaused();
        }
    }

    @Override
    public void stopAd() {
        if (adListener != null) {
            adListener.onAdReleased();
        }
    }

    /**
     * Tears down the state of the current ad cycle. The nulled fields make later callbacks fall
     * through their null checks. The verification listener is released but kept, so the next
     * verifyAd replaces it.
     */
    public void releaseResources() {
        if (verificationListener != null) {
            verificationListener.release();
        }
        if (adListener != null) {
            adListener.onAdDisplayed();
            this.adListener = null;
        }
        if (adapter != null) {
            adapter.release();
            this.adapter = null;
        }
    }

    @Override
    public void destroy() {
        // releaseResources runs first. The verification listener is then released a second time
        // and the weak ad reference is cleared, after which adObjectRef yields null.
        releaseResources();
        if (this.verificationListener != null) {
            verificationListener.release();
        }
        adObjectRef.clear();
    }

    /**
     * Bundles the shared tracker and event bus with the given ad and its data, so every session
     * this adapter creates reports through the same AdTracker and EventBus.
     */
    public @NonNull
    AdNetworkParams createAdNetworkParams(@NonNull Object ad,
                                    @NonNull MediatorExtraData adInfo,
                                    AdVerificationListener adVerificationListener) {
        return new AdNetworkParams(adTracker, adInfo, ad, eventHandler, null, adVerificationListener, null);
    }

    @Override
    public VerificationStatus verifyAd(@NonNull Object ad,
                                       @Nullable String bundle,
                                       @NonNull AdSdk sdkName,
                                       @Nullable String adId,
                                       @Nullable String markup,
                                       @Nullable String impressionId,
                                       @Nullable String jsonString,
                                       @Nullable Map<String, Object> extraData,
                                       @Nullable AdVerificationListener adVerificationListener) {
        // The previous cycle is cleared before the new listener is stored, so an earlier ad's
        // listener is released rather than overwritten while still live.
        releaseResources();
        this.verificationListener = adVerificationListener;
        if (adVerificationListener != null) {
            // The timeout is scheduled only when the network is enabled in the configuration;
            // otherwise the listener is stored but no timeout runs.
            if (AdConfigManager.getInstance().isNetworkEnabled(sdkName)) {
                this.verificationListener.scheduleTimeout(ad, adFormat, sdkName.getId(), sdkName.getName());
            }
        }

        // Always DO_NOT_WAIT, so the caller never blocks on this verification.
        return VerificationStatus.DO_NOT_WAIT;
    }

    @Override
    public void startTrackingWithListener(@NonNull Object ad,
                                          @Nullable String bundle,
                                          @NonNull AdSdk sdkName,
                                          @Nullable String adId,
                                          @Nullable String markup,
                                          @Nullable String impressionId,
                                          @Nullable String jsonString,
                                          @Nullable Map<String, Object> extraData,
                                          @Nullable AdQualityListener listener) {
        // The tracker is marked before the display listener is attached. If verifyAd was not
        // called first, only the marking happens.
        adTracker.markReleased();
        if (verificationListener != null) {
            verificationListener.setDisplayListener(ad, listener);
        }
    }

    @Override
    public void onAdEvent(@Nullable Object adObject) {

    }

    @Override
    public Object getAdObject() {
        return null;
    }

    @Override
    public String getAdUnitId() {
        return null;
    }
}
