/*
 * Verifies one mediated ad. Subclasses find the network's ad object and turn it into JSON. The URL
 * config matcher resolves that JSON into block or report matches. The outcome goes into the shared
 * AdResult, is reported through the ad unit config and is published on the event dispatcher.
 * Separately, the web view controller watches the rendered ad, calls back through
 * verificationCallback, and has its block result combined in getAdResult. onAdReady builds the
 * AdRenderer2 session, onAdLoaded or onAdPrepared parse and verify, and onAdDisplayed releases the
 * session, adapter, controller, matcher and timer. networkAdapter is not assigned in this class
 * and adSession is set only by createAdSession, so both must be set before the lifecycle methods
 * that use them run.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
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

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAdVerifier extends BaseAdNetworkHandler {
    /**
     * Built with verificationCallback, so blocks it finds in the web view come back into this
     * verifier. Its own block result is combined with adResult in getAdResult.
     */
    public final WebViewAdController2 webViewMonitor;
    /**
     * Resolves parsed ad JSON into matches in handleVerification. It is reset and set to null in
     * onAdDisplayed.
     */
    public UrlConfigMatcher domScanner;
    /**
     * Starts as UNKNOWN. It is moved through changeAdStateIfNeeded and collects every block and
     * report reason seen by handleVerification.
     */
    public AdResult adResult;
    public AdTypeProvider networkAdapter;
    public AdFormat adFormat;
    public AdRenderer2 adSession;
    public EventSubscription<Long> durationTimer;
    /**
     * The first match whose verdict was BLOCK_AND_SEND. Once set, handleVerification returns at
     * its start, so a blocked ad is not verified again until onAdDisplayed clears it.
     */
    public BlockMatch blockingResult = null;
    /**
     * The first match whose verdict was REPORT_AND_SEND. It is kept across calls, so that match is
     * sent to the session only once.
     */
    public BlockMatch reportingResult = null;
    /**
     * When true, loads and blocks go to the session's delayed variants instead of the normal
     * calls.
     */
    public boolean isPendingDelay = false;
    @Nullable
    public abstract Object findAdObject(@Nullable Object ad, @Nullable String adProvider);
    /**
     * Called by onAdReady before the session is created.
     */
    public abstract void attachAd(Object ad, MediatorExtraData adNetworkEvent);
    @Nullable
    public abstract JSONObject parseResult(@NonNull Object adObject);
    @Nullable
    public abstract Object extractAd(@Nullable Object adObject);

    public BaseAdVerifier(@NonNull AdNetworkParams adNetwork, @NonNull AdFeatureController adParameters) {
        super(adNetwork, adParameters);
        initDurationTimer();
        adFormat = adParameters.getAdParams().getPresentationAdFormat();
        domScanner = new UrlConfigMatcher();
        // Field initializers run before the constructor body, so verificationCallback is already
        // set when the controller receives it.
        webViewMonitor = new WebViewAdController2(verificationCallback, adFormat, adNetwork.getMediatorExtraData().getMediationSdk(), domScanner, false);
        adResult = new AdResult(AdStateResult.UNKNOWN);
    }


    @Override
    public AdResult getAdResult() {
        // Combines the controller's block result with this verifier's own, so blocks found by
        // either appear in one result.
        return adResult.merge(webViewMonitor.getBlockResult());
    }

    @Override
    public AdSdk getAdSdk() {
        return networkAdapter.getAdSdk();
    }

    @Override
    public void reset() {
        adSession.reload();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // A load that arrives while a delay is pending is passed to the session before
        // verification.
        if(isPendingDelay){
            adSession.onDelayedLoad();
        }
        webViewMonitor.stopTracking();
        Object adObject = findAdObject(ad, null);
        networkAdapter.onAdLoaded(adObject);
        // Without an ad object there is nothing to parse. When an ad unit config exists, the ad is
        // instead reported as not verified with AD_VALIDATED_ON_DISPLAY.
        if (adObject != null) {
            processResult(ad, adObject);
        } else if (getAdNetworkParams().getAdUnitConfig() != null) {
            getAdNetworkParams().getAdUnitConfig().reportNotVerified(
                    getAdNetworkParams().getMediatorExtraData().getAdObject(),
                    adFormat,
                    networkAdapter.getAdSdk(),
                    getAdNetworkParams().getMediatorExtraData().getAdUnitId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getAdNetworkParams().getViewabilityTracker(),
                    getAdNetworkParams().getListener()
            );
        }
    }

    /**
     * Published as ON_AD_TYPE_EXTRACTED by verificationCallback's stop.
     */
    public AdContentType getAdTypeInfo() {
        return networkAdapter.getWatchState();
    }

    public final void initDurationTimer() {
        // The same subscription object is later passed to unsubscribe in onAdDisplayed, so it must
        // be kept in this field.
        durationTimer = new EventSubscription<>(
                AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                this::onDurationExceeded
        );
        getEventDispatcher().subscribe(durationTimer);
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        // The adapter learns of the new activity before the base class handles the display.
        networkAdapter.onActivityChanged(activity);
        super.onAdActivityDisplayed(activity);
    }

    public void onAdReady(Object ad, @NonNull MediatorExtraData adNetworkEvent, AdConfig4 adConfig4) {
        attachAd(ad, adNetworkEvent);
        // The session is keyed by the ad unit id and starts only after attachAd has run.
        createAdSession(adNetworkEvent.getAdUnitId(), adConfig4);
    }

    @Override
    public void onAdDestroyed(){
        adSession.stop();
    }

    public final void createAdSession(@NonNull String taskId, AdConfig4 adConfig) {
        // The viewability flag is true only when a tracker exists. The controller is started after
        // the session with the same adapter and session.
        adSession = new AdRenderer2(
                createAdRequest(taskId),
                networkAdapter,
                adConfig,
                adFormat,
                getAdNetworkParams().getMediatorExtraData().getAdObject(),
                getEventDispatcher(),
                getAdNetworkParams().getViewabilityTracker() != null,
                getAdInstance().hasAdAdapter());

        adSession.start(taskId, networkAdapter, networkAdapter.getAdType(), adConfig);
        webViewMonitor.start(networkAdapter, adSession);
    }

    @NonNull
    public final AdContent createAdRequest(@NonNull String taskId) {
        AdContent adContent = new AdContent(taskId, networkAdapter.getAdSdk());
        adContent.setAdFormat(adFormat);
        // The parent format is fixed to NATIVE whatever adFormat is.
        adContent.setParentAdFormat(AdFormat.NATIVE);
        adContent.setSize(networkAdapter.getAdFormatInfo());
        adContent.setAdFormatConfig(networkAdapter.getAdType());
        return adContent;
    }

    public final void processResult(@Nullable Object ad, Object adObject) {
        // parseResult may return null, and that null is passed on to the session and the matcher
        // unchanged.
        JSONObject resultJson = parseResult(adObject);
        adSession.onAdDataParsed(ad, resultJson);

        handleVerification(ad, resultJson);
    }

    public final void handleVerification(Object adObject, JSONObject verifyObject){
            // An ad already blocked is not verified again. blockingResult stays set until
            // onAdDisplayed.
            if (blockingResult != null) {
                return;
            }
            // These record whether an earlier call already kept a match, so each kept match is
            // sent to the session only once.
            boolean wasBlocking = blockingResult != null;
            boolean wasReporting = reportingResult != null;

            // Adapters that do not monitor skip verification and leave adResult unchanged.
            if (!networkAdapter.shouldMonitor()) {
                return;
            }
            try {

                Set<BlockMatch> blockMatches = domScanner.resolveAll(verifyObject);

                // No matches means the ad is marked VERIFIED and, when an ad unit config exists,
                // reported as verified.
                if (blockMatches.isEmpty()) {
                    adResult.changeAdStateIfNeeded(AdStateResult.VERIFIED);
                    if (getAdNetworkParams().getAdUnitConfig() != null) {
                        getAdNetworkParams().getAdUnitConfig().reportVerified(
                                getAdNetworkParams().getMediatorExtraData().getAdObject(),
                                adFormat,
                                networkAdapter.getAdSdk(),
                                getAdNetworkParams().getMediatorExtraData().getAdUnitId(),
                                getAdNetworkParams().getViewabilityTracker(),
                                getAdNetworkParams().getListener()
                        );
                    }
                    return;
                }

                Set<AdBlockReason> blockReasons = new HashSet<>();
                Set<AdBlockReason> reportReasons = new HashSet<>();

                // Each match gets a verdict, and verdicts other than the two cases are ignored.
                // For a report match A followed by a block match B, reportingResult becomes A,
                // blockingResult becomes B, and each reason set holds one reason.
                for (BlockMatch result : blockMatches) {
                    BlockVerdict verdict = result.computeVerdict(false);

                    switch (verdict) {
                        case REPORT_AND_SEND:
                            if (reportingResult == null) {
                                reportingResult = result;
                            }
                            reportReasons.add(result.getReason());
                            break;

                        case BLOCK_AND_SEND:
                            if (blockingResult == null) {
                                blockingResult = result;
                            }
                            blockReasons.add(result.getReason());
                            break;
                    }
                }

                adResult.blockReasons.addAll(blockReasons);
                adResult.reportReasons.addAll(reportReasons);

                // When any match blocks, the session receives the web view, held weakly, unless a
                // delay is pending. Web view tracking is then paused, and listeners get every
                // block reason in a single ON_AD_BLOCKED event.
                if (!blockReasons.isEmpty()) {
                    if (!wasBlocking) {
                        adSession.reportMatch(adObject, verifyObject, blockingResult, true, false);
                    }
                    onAdPaused2();
                    adResult.changeAdStateIfNeeded(AdStateResult.BLOCKED);
                    networkAdapter.stop();
                    if(isPendingDelay) {
                        adSession.onDelayedBlock();
                    }else{
                        adSession.onAdBlocked(new WeakReference<>(webViewMonitor.getWebView()));
                    }
                    webViewMonitor.pauseTracking();
                    onAdResumed();
                    getEventDispatcher().publish(AdEvent.ON_AD_BLOCKED, blockReasons.toArray(new AdBlockReason[blockReasons.size()]));
                }

                // Matches that only report still mark the ad VERIFIED here, and the state may then
                // move to REPORTED below. Whether a later state replaces an earlier one is decided
                // by changeAdStateIfNeeded.
                if (blockReasons.isEmpty()) {
                    adResult.changeAdStateIfNeeded(AdStateResult.VERIFIED);
                    if (getAdNetworkParams().getAdUnitConfig() != null) {
                        getAdNetworkParams().getAdUnitConfig().reportVerified(
                                getAdNetworkParams().getMediatorExtraData().getAdObject(),
                                adFormat,
                                networkAdapter.getAdSdk(),
                                getAdNetworkParams().getMediatorExtraData().getAdUnitId(),
                                getAdNetworkParams().getViewabilityTracker(),
                                getAdNetworkParams().getListener()
                        );
                    }
                }

                if (!reportReasons.isEmpty()) {
                    if (!wasReporting && reportingResult != null) {
                        adSession.reportMatch(adObject, verifyObject, reportingResult, false, false);
                    }
                    adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
                }

                // The incident is sent with both reason sets, even when one of them is empty.
                reportVerification(adObject, blockReasons, reportReasons);
            } catch (JSONException e) {
                // A JSONException from the matcher ends verification, keeping whatever state was
                // set before it.
                e.printStackTrace();
            }

    }

    /**
     * Reports an incident only when an ad unit config exists. The ad id comes from the adapter for
     * the passed object, which from verificationCallback is the web view read from a weak
     * reference.
     */
    public final void reportVerification(@NonNull Object adObject, @NonNull Set<AdBlockReason> blockingReasons, @NonNull Set<AdBlockReason> reportingReasons) {
        if (getAdNetworkParams().getAdUnitConfig() != null) {
            getAdNetworkParams().getAdUnitConfig().reportIncident(
                    getAdNetworkParams().getMediatorExtraData().getAdObject(),
                    adFormat,
                    networkAdapter.getAdSdk(),
                    networkAdapter.getAdId(adObject),
                    networkAdapter.getAdUnitId(),
                    getAdNetworkParams().getListener(),
                    getAdNetworkParams().getViewabilityTracker(),
                    blockingReasons,
                    reportingReasons
            );
        }
    }

    @Override
    public void onAdPrepared(@Nullable Object argAd) {
        // Banners are not verified at this stage; other formats run extractAd and verification.
        if (adFormat == AdFormat.BANNER) return;
        super.onAdPrepared(argAd);
        var specificAd = extractAd(argAd);
        networkAdapter.onAdLoaded(specificAd);
        if (specificAd != null) {
            processResult(argAd, specificAd);
        }
    }

    @Override
    public void onAdDisplayed() {
        // Releases everything bound to this ad and clears both match results. domScanner is
        // null-checked because this method sets it to null.
        adSession.release();
        networkAdapter.release();
        webViewMonitor.destroy();
        if (domScanner != null) {
            domScanner.reset();
            domScanner = null;
        }
        adResult.releaseResources();
        getEventDispatcher().unsubscribe(durationTimer);
        durationTimer = null;
        blockingResult = null;
        reportingResult = null;
        super.onAdDisplayed();
    }

    @Override
    public void onAdCompleted() {
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    /**
     * Pauses tracking, gives the session the duration, publishes ON_AD_BLOCKED with
     * APP_EXPERIENCE_FORCE_CLOSE_AD, and reports that single reason as an incident with no report
     * reasons. It returns Unit to fit the subscription's callback type.
     */
    public Unit onDurationExceeded(Long duration) {
        webViewMonitor.pauseTracking();
        adSession.onDurationExceeded(duration);
        getEventDispatcher().publish(AdEvent.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD});

        var reason = new HashSet<AdBlockReason>();
        reason.add(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD);
        if (getAdNetworkParams().getAdUnitConfig() != null) {
            getAdNetworkParams().getAdUnitConfig().reportIncident(
                    getAdNetworkParams().getMediatorExtraData().getAdObject(),
                    adFormat,
                    networkAdapter.getAdSdk(),
                    networkAdapter.getAdId(null),
                    networkAdapter.getAdUnitId(),
                    getAdNetworkParams().getListener(),
                    getAdNetworkParams().getViewabilityTracker(),
                    reason,
                    new HashSet<>()
            );
        }
        return Unit.INSTANCE;
    }

    /**
     * Handed to webViewMonitor. On onBlockReasons, the reasons are published and reported as
     * blocking. On a change, added reasons go in the blocking slot and removed ones in the
     * reporting slot. isEnabled reflects blockingResult and isBlocking reflects reportingResult.
     */
    public final WebViewBlocker verificationCallback = new WebViewBlocker() {
        @Override
        public void onBlockReasons(@NonNull WeakReference<WebView> webViewRef, @NonNull Set<AdBlockReason> blockReasons) {
            onAdResumed();
            getEventDispatcher().publish(AdEvent.ON_AD_BLOCKED, blockReasons.toArray(new AdBlockReason[blockReasons.size()]));
            BaseAdVerifier.this.reportVerification(webViewRef.get(), blockReasons, new HashSet<>());
        }

        @Override
        public void onBlockReasonsChanged(@NonNull WeakReference<WebView> webViewRef, @NonNull Set<AdBlockReason> added, @NonNull Set<AdBlockReason> removed) {
            BaseAdVerifier.this.reportVerification(webViewRef.get(), added, removed);
        }

        @Override
        public boolean isEnabled() {
            return blockingResult != null;
        }

        @Override
        public boolean isBlocking() {
            return reportingResult != null;
        }

        @Override
        public void start() {
            onAdPaused2();
        }

        @Override
        public void stop() {
            getEventDispatcher().publish(AdEvent.ON_AD_TYPE_EXTRACTED, getAdTypeInfo());
        }
    };
}
