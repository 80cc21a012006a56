/*
 * Base for ad handlers that watch a mediated ad's web view for blocked content. Construction wires
 * a WebViewAdController2 as adChecker and a BannerAd3 as adVerifier, and subscribes full-screen
 * formats to the duration-limit event. prepareAd starts both against adUnit. The checker reports
 * back through webViewListener, which either reports the ad as verified or raises block incidents,
 * and onAdDisplayed tears everything down.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;

public abstract class BaseAdAdapter extends BaseAdNetworkHandler {

    public BannerAd3 adVerifier;
    /**
     * adBlocked and pendingBlock back the listener's isEnabled and isBlocking, and both reset to
     * false on display.
     */
    public boolean adBlocked = false;
    public final AdFormat format;
    public boolean pendingBlock = false;
    public EventSubscription<Long> timeoutEvent;
    /**
     * Not assigned in this class; onAdDisplayed releases it and sets it back to null.
     */
    public AdLoadResult adUnit;
    public final WebViewAdController2 adChecker;

    public BaseAdAdapter(
            @NonNull AdNetworkParams params,
            @NonNull AdFeatureController adConfig,
            boolean shouldVerifyRenderProcess
    ) {
        this(params, adConfig, shouldVerifyRenderProcess, true);
    }

    public BaseAdAdapter(
            @NonNull AdNetworkParams params,
            @NonNull AdFeatureController adConfig,
            boolean shouldVerifyRenderProcess,
            boolean checkMediationProviderVisibility
    ) {
        super(params, adConfig);
        this.format = adConfig.getAdParams().getPresentationAdFormat();
        // Runs after format is assigned, because scheduleTimeout branches on it.
        scheduleTimeout();
        // webViewListener is set by a field initializer, which runs after super returns and before
        // this body, so it already exists here.
        adChecker = new WebViewAdController2(
                webViewListener,
                format,
                params.getMediatorExtraData().getAdObject(),
                null,
                shouldVerifyRenderProcess
        );

        // The verifier's tracking flag is true only when the params carry a viewability tracker.
        adVerifier = new BannerAd3(
                format,
                params.getMediatorExtraData().getAdObject(),
                getEventDispatcher(),
                params.getViewabilityTracker() != null,
                getAdInstance().hasAdAdapter(),
                checkMediationProviderVisibility
        );
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        // Passes the activity to the ad unit before the parent handles it, so adUnit must already
        // be bound.
        adUnit.onActivityChanged(activity);
        super.onAdActivityDisplayed(activity);
    }

    public void bindAd(
            Object adObject,
            @NonNull MediatorExtraData adUnit,
            @Nullable AdFormatType adType,
            AdConfig4 displayOptions
    ) {
        // Binding runs before preparation, which hands the adUnit field to the verifier and the
        // checker.
        bindAd(adObject, adUnit);
        prepareAd(adUnit.getPlacement(), adType, displayOptions);
    }

    public abstract void bindAd(Object adObject, MediatorExtraData adUnit);

    public final void prepareAd(@NonNull String adUnitId, @Nullable AdFormatType adType, AdConfig4 displayOptions) {
        adVerifier.initialize(adUnitId, adUnit, adType, displayOptions);
        adChecker.start(adUnit, adVerifier);
    }

    @Override
    public void onAdDisplayed() {
        if (adChecker != null) {
            adChecker.destroy();
        }
        if (adVerifier != null) {
            adVerifier.stop();
            adVerifier = null;
        }
        if (adUnit != null) {
            adUnit.release();
            adUnit = null;
        }
        getEventDispatcher().unsubscribe(timeoutEvent);
        timeoutEvent = null;
        adBlocked = false;
        pendingBlock = false;
        super.onAdDisplayed();
    }

    @Override
    public void onAdClosed() {
        adChecker.pauseTracking();
    }

    @Override
    public AdSdk getAdSdk() {
        // Falls back to AdSdk.NONE before binding or after display.
        return adUnit != null ? adUnit.getSdk() : AdSdk.NONE;
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.DO_NOT_WAIT;
    }

    @Override
    public void reset() {
        adChecker.onAdShown();
    }

    @Override
    public AdResult getAdResult() {
        return adChecker.getBlockResult();
    }

    public final void scheduleTimeout() {
        // Only full-screen formats get the duration-limit subscription; for the rest timeoutEvent
        // stays null.
        if (format.isFullScreenFormat()) {
            timeoutEvent = new EventSubscription<>(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, this::onTimeout);
            getEventDispatcher().subscribe(timeoutEvent);
        }
    }

    public boolean isBlockedByUrls(@NonNull Set<String> adNetworkDomain) {
        // An empty domain set, no bound unit or no checker counts as not blocked. Otherwise the
        // unit must want monitoring and the checker must match a domain.
        if (!adNetworkDomain.isEmpty() && adUnit != null && adChecker != null) {
            if (adUnit.shouldMonitor()) {
                if (adChecker.checkBlocked(adNetworkDomain)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final WebViewBlocker webViewListener = new WebViewBlocker() {

        @Override
        public void start() {
            BaseAdAdapter.this.onAdPaused2();
        }

        @Override
        public void stop() {
            // Verification runs on the executor. Domains are matched from the unit's request id
            // against the registry pattern, and the ad is reported as verified only when none of
            // them block and a unit config exists.
            AdExecutor.getInstance().execute(new SafeRunnable(() -> {
                        if (adUnit == null) {
                            return;
                        }
                        Set<String> adNetworkDomains = WebViewUtils.findMatches(adUnit.getRequestId(), AdConfigManager.getInstance().getSplPattern());
                        if (!isBlockedByUrls(adNetworkDomains) && getAdNetworkParams().getAdUnitConfig() != null && adUnit != null) {
                            getAdResult().changeAdStateIfNeeded(AdStateResult.VERIFIED);
                            AdConfig3 config = getAdNetworkParams().getAdUnitConfig();
                            Object ad = getAdNetworkParams().getMediatorExtraData().getAdObject();
                            config.reportVerified(ad, format, adUnit.getSdk(), adUnit.getAdUnitId(), getAdNetworkParams().getViewabilityTracker(),
                                    getAdNetworkParams().getListener());
                        }
                    }
            ));
            // Publishes the content type at once, without waiting for the background check.
            getEventDispatcher().publish(AdEvent.ON_AD_TYPE_EXTRACTED, adUnit.getWatchState());
        }

        @Override
        public void onBlockReasons(@NonNull WeakReference<WebView> adView, @NonNull final Set<AdBlockReason> blockReasons) {
            // Marks the ad blocked and resumes it before announcing the reasons. The incident is
            // then reported with these reasons as the old set and an empty new set.
            adBlocked = true;
            onAdResumed();
            getEventDispatcher().publish(
                    AdEvent.ON_AD_BLOCKED,
                    blockReasons.toArray(new AdBlockReason[blockReasons.size()])
            );
            onBlockReasonsChanged(adView, blockReasons, new HashSet<>());
        }

        @Override
        public void onBlockReasonsChanged(
                @NonNull WeakReference<WebView> adView,
                @NonNull Set<AdBlockReason> oldReasons,
                @NonNull Set<AdBlockReason> newReasons
        ) {
            pendingBlock = true;
            if (getAdNetworkParams().getAdUnitConfig() != null) {
                AdConfig3 config = getAdNetworkParams().getAdUnitConfig();
                Object ad = getAdNetworkParams().getMediatorExtraData().getAdObject();
                config.reportIncident(
                        ad,
                        format,
                        adUnit.getSdk(),
                        adUnit.getAdId(adView.get()),
                        adUnit.getAdUnitId(),
                        getAdNetworkParams().getListener(),
                        getAdNetworkParams().getViewabilityTracker(),
                        oldReasons,
                        newReasons
                );
            }
        }

        @Override
        public boolean isEnabled() {
            return adBlocked;
        }

        @Override
        public boolean isBlocking() {
            return pendingBlock;
        }
    };

    public Unit onTimeout(Long intervalSeconds) {
        // A full-screen ad that exceeds its duration limit is treated as blocked for a force-close
        // reason. Tracking pauses, the checker records the interval, the block is published, and
        // an incident is reported with markup serialized from null.
        adChecker.pauseTracking();
        adChecker.setTimeout(intervalSeconds);
        AdBlockReason reason = AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD;
        getEventDispatcher().publish(AdEvent.ON_AD_BLOCKED, new AdBlockReason[]{reason});
        Set<AdBlockReason> adBlockReasonSet = new HashSet<>();
        adBlockReasonSet.add(reason);

        if (getAdNetworkParams().getAdUnitConfig() != null) {
            AdConfig3 config = getAdNetworkParams().getAdUnitConfig();
            Object ad = getAdNetworkParams().getMediatorExtraData().getAdObject();
            config.reportIncident(
                    ad,
                    format,
                    adUnit.getSdk(),
                    adUnit.getAdId(null),
                    adUnit.getAdUnitId(),
                    getAdNetworkParams().getListener(),
                    getAdNetworkParams().getViewabilityTracker(),
                    adBlockReasonSet,
                    new HashSet<>()
            );
        }
        // Returns Unit because the method is passed as a Kotlin function callback to
        // EventSubscription.
        return Unit.INSTANCE;
    }

    @Override
    public void onAdDestroyed() {
        destroy();
    }

    public void destroy() {
        // Only the verifier is stopped here; the checker, ad unit and subscription are handled in
        // onAdDisplayed.
        if (adVerifier != null) {
            adVerifier.stop();
        }
    }
}
