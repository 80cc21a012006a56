/*
 * Checks a mediated ad's creative once it loads. For video content it unwraps the VAST XML, passes
 * it to the renderer and matches each URL in it against a URL matcher. It then marks the shared
 * AdResult as verified, reported or blocked and notifies the ad unit config. The WebView
 * controller built in the constructor sends its own findings back through the adListener
 * callbacks, and getAdResult merges its block result in. The VAST path uses adProvider, so
 * initAdProvider must have run first. A fullscreen-duration event force-closes the ad, and
 * onAdDisplayed releases everything and nulls the matcher and match fields.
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

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AbstractAdSession extends BaseAdNetworkHandler {
    /**
     * Raw AdRenderer2 built by initAdProvider; it is null until then, so every call on it assumes
     * that setup has happened.
     */
    public AdRenderer2 adProvider;
    /**
     * Called without null checks in nearly every method, so it must be assigned before any
     * lifecycle callback or initAdProvider runs.
     */
    public AdTypeProvider adNetworkHandler;
    /**
     * Starts as UNKNOWN; evaluateBlockReasons adds reasons to it and moves its state, and
     * getAdResult merges it with the controller's result.
     */
    public AdResult adResult;
    public AdFormat adFormat;
    /**
     * First BLOCK_AND_SEND entry found; once non-null, adListener.isEnabled returns true and
     * evaluateBlockReasons returns at once.
     */
    public BlockMatch blockedNetworkHandler = null;
    /**
     * First REPORT_AND_SEND entry found; once non-null, adListener.isBlocking returns true.
     */
    public BlockMatch reportedNetworkHandler = null;
    /**
     * Shared with verificationController and nulled by onAdDisplayed, after which
     * evaluateBlockReasons stops at its first URL.
     */
    public UrlConfigMatcher handlerCache;
    public final WebViewAdController2 verificationController;
    public EventSubscription<Long> limitDurationCallback;

    /**
     * Field initializers run after super() and before this body, so adListener already exists when
     * it is handed to the controller below.
     */
    public AbstractAdSession(@NonNull AdNetworkParams adNetworkParams,
                             @NonNull AdFeatureController adFeatureController) {
        super(adNetworkParams, adFeatureController);
        // Runs before adFormat is set; it needs only the event dispatcher.
        registerFullscreenLimitCallback();

        this.adFormat = adFeatureController.getAdParams().getPresentationAdFormat();
        handlerCache = new UrlConfigMatcher();
        verificationController = new WebViewAdController2(adListener, adFormat, adNetworkParams.getMediatorExtraData().getMediatorSdk(), handlerCache, false);
        adResult = new AdResult(AdStateResult.UNKNOWN);
    }

    /**
     * Callbacks from the WebView controller: start and stop map to a pause hook and a VIDEO
     * content-type event, the two flags expose whether a report or block match is held, and the
     * reason callbacks pass findings to the ad unit config.
     */
    public final WebViewBlocker adListener = new WebViewBlocker() {

        @Override
        public void start() {
            onAdPaused2();
        }

        @Override
        public void stop() {
            getEventDispatcher().publish(AdEvent.ON_AD_TYPE_EXTRACTED, AdContentType.VIDEO);
        }

        @Override
        public boolean isBlocking() {
            return reportedNetworkHandler != null;
        }

        @Override
        public boolean isEnabled() {
            return blockedNetworkHandler != null;
        }


        @Override
        public void onBlockReasonsChanged(@NonNull WeakReference<WebView> webViewWeakReference, @NonNull Set<AdBlockReason> blockReasons, @NonNull Set<AdBlockReason> reportReasons) {
            // The referenced WebView itself is passed where notifyBlockReasons takes the ad
            // object, so getAdId receives the view.
            notifyBlockReasons(webViewWeakReference.get(), blockReasons, reportReasons);
        }

        @Override
        public void onBlockReasons(@NonNull WeakReference<WebView> webViewWeakReference, @NonNull Set<AdBlockReason> blockReasons) {
            // Block path: resume hook, then the ON_AD_BLOCKED event with the reasons as an array,
            // then the config report with an empty report set.
            onAdResumed();
            getEventDispatcher().publish(AdEvent.ON_AD_BLOCKED, blockReasons.toArray(new AdBlockReason[blockReasons.size()]));
            notifyBlockReasons(webViewWeakReference.get(), blockReasons, new HashSet<>());
        }
    };

    @Override
    public AdResult getAdResult() {
        return adResult.merge(verificationController.getBlockResult());
    }

    @Override
    public AdSdk getAdSdk() {
        return adNetworkHandler.getAdSdk();
    }

    @Override
    public void reset() {
        adProvider.reset();
    }

    @Override
    public void onAdCompleted() {

    }

    @Override
    public void onAdPaused() {
        adNetworkHandler.startMonitoring();
    }

    /**
     * Constant value; the actual outcome is exposed through getAdResult.
     */
    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        // Tracking stops before the handler is told of the new ad, and the VAST check runs before
        // the subclass hook at the end.
        verificationController.stopTracking();
        adNetworkHandler.onAdLoaded(adObject);
        // A video ad's VAST (the request the handler read from the bid) is checked and its params sent.
        if (adNetworkHandler.getWatchState() == AdContentType.VIDEO) onVastContent(adObject, adNetworkHandler.getRequestId());
        onAdProviderReady(adObject, getAdNetworkParams().getMediatorExtraData());
    }

    /**
     * Subclass hook, called from onAdLoaded and from onAdReady.
     */
    public abstract void onAdProviderReady(Object adObject, MediatorExtraData mediatorExtraData);

    public final void registerFullscreenLimitCallback() {
        // Kept in a field so onAdDisplayed can unsubscribe exactly this subscription.
        limitDurationCallback = new EventSubscription<>(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, this::onForceCloseAd);
        getEventDispatcher().subscribe(limitDurationCallback);
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        adNetworkHandler.onActivityChanged(activity);
        super.onAdActivityDisplayed(activity);
    }

    /**
     * The hook runs before initAdProvider, so the subclass sees the ad before adProvider exists;
     * the ad unit id becomes the provider name.
     */
    public void onAdReady(Object o, @NonNull MediatorExtraData mediatorExtraData, AdConfig4 adConfig4) {
        onAdProviderReady(o, mediatorExtraData);
        initAdProvider(mediatorExtraData.getAdUnitId(), adConfig4);
    }

    public final void initAdProvider(@NonNull String adTypeProviderName, AdConfig4 adConfig4) {
        // The last two flags are whether a viewability tracker is present and whether the ad
        // instance has an adapter.
        adProvider = new AdRenderer2<>(createAdProvider(adTypeProviderName), adNetworkHandler, adConfig4, adFormat, getAdNetworkParams().getMediatorExtraData().getAdObject(), getEventDispatcher(), getAdNetworkParams().getViewabilityTracker() != null, getAdInstance().hasAdAdapter());
        adProvider.init(adTypeProviderName, adNetworkHandler, adNetworkHandler.getAdType(), adConfig4);
        // The controller starts only after the renderer's init, since it is given the renderer.
        verificationController.start(adNetworkHandler, adProvider);
    }

    @NonNull
    public final AdContent createAdProvider(@NonNull String adTypeProviderName) {
        AdContent adContent = new AdContent(adTypeProviderName, adNetworkHandler.getAdSdk());

        adContent.setAdFormat(adFormat);
        adContent.setParentAdFormat(AdFormat.NATIVE);
        adContent.setSize(adNetworkHandler.getAdFormatInfo());
        adContent.setAdFormatConfig(adNetworkHandler.getAdType());

        return adContent;
    }

    /**
     * A null request means there is nothing to check: the ad unit config (if any) gets a
     * not-verified report with AD_VALIDATED_ON_DISPLAY, and adResult and the renderer are left
     * untouched.
     */
    public void onVastContent(@Nullable Object adObject, @Nullable String vastRequest) {
        try {
            if (vastRequest == null) {
                if (getAdNetworkParams().getAdUnitConfig() != null) {
                    getAdNetworkParams().getAdUnitConfig().reportNotVerified(getAdNetworkParams().getMediatorExtraData().getAdObject(), adFormat, adNetworkHandler.getAdSdk(), getAdNetworkParams().getMediatorExtraData().getAdUnitId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getAdNetworkParams().getViewabilityTracker(), getAdNetworkParams().getListener());
                }
                return;
            }

            vastRequest = VastParser.unwrapXmlResponse(vastRequest);

            JSONObject monitor = new JSONObject();
            // The unwrapped XML goes to the renderer in a JSON object under the key
            // ge_vast_content; the same object is later passed to reportMatch.
            monitor.put("ge_vast_content", vastRequest);

            adProvider.onAdContent(adObject, monitor);

            Set<String> vastUrls = VastParser.parseVastUrls(vastRequest);

            evaluateBlockReasons(adObject, monitor, vastUrls);

        } catch (XmlPullParserException | IOException | JSONException e) {
            // Parse and JSON errors are only logged, so adResult keeps whatever state it had.
            Logger2.error(e);
        }
    }

    /**
     * Evaluates which block reasons exist in the supplied ad result, aggregates them all, and
     * passes them to the publisher's listener
     */
    public final void evaluateBlockReasons(Object adObject, @NonNull JSONObject monitor, @NonNull Set<String> vastUrls) {
        // A block match already held ends evaluation, so past here only the report flag can start
        // out true.
        if (blockedNetworkHandler != null) return;
        boolean hasBlock = blockedNetworkHandler != null;
        // Records whether a report match existed before this pass, so reportMatch is sent only for
        // the first report match across calls.
        boolean hasReport = reportedNetworkHandler != null;

        // Unmonitored handlers get no state change and no listener notification.
        if (adNetworkHandler.shouldMonitor() == false) return;

        try {
            Set<AdBlockReason> blockObjects = new HashSet<>();
            Set<AdBlockReason> reportObjects = new HashSet<>();

            Set<String> urlAlreadyChecked = new HashSet<>();
            for (String vastUrl : vastUrls) {
                // Reached after onAdDisplayed; returning here drops every reason gathered so far
                // in this pass.
                if (handlerCache == null) return;
                final BlockMatch urlEntry = handlerCache.resolveMainUrl(vastUrl);

                if (urlAlreadyChecked.contains(vastUrl)) continue;

                // Other verdicts leave no trace. For each kind, the field keeps the first entry
                // met and later matches add only their reason: URLs a (BLOCK, R1) and b (BLOCK,
                // R2) give blockedNetworkHandler = a's entry and blockObjects {R1, R2}.
                switch (urlEntry.computeVerdict(false)) {
                    case REPORT_AND_SEND:
                        if (reportedNetworkHandler == null) reportedNetworkHandler = urlEntry;
                        reportObjects.add(urlEntry.getReason());
                        break;
                    case BLOCK_AND_SEND:
                        if (blockedNetworkHandler == null) blockedNetworkHandler = urlEntry;
                        blockObjects.add(urlEntry.getReason());
                        break;
                }

                urlAlreadyChecked.add(vastUrl);

            }

            // Sets are appended even when empty.
            adResult.blockReasons.addAll(blockObjects);
            adResult.reportReasons.addAll(reportObjects);

            // With no block reasons the ad is reported verified even if report reasons exist;
            // REPORTED is then requested below.
            if (blockObjects.isEmpty()) {
                adResult.changeAdStateIfNeeded(AdStateResult.VERIFIED);
                if (getAdNetworkParams().getAdUnitConfig() != null) {
                    getAdNetworkParams().getAdUnitConfig().reportVerified(getAdNetworkParams().getMediatorExtraData().getAdObject(), adFormat, adNetworkHandler.getAdSdk(), getAdNetworkParams().getMediatorExtraData().getAdUnitId(), getAdNetworkParams().getViewabilityTracker(), getAdNetworkParams().getListener());
                }
            } else {
                if (!hasBlock) {
                    // Sent with the first block entry stored above and the third flag true, unlike
                    // the report call which passes false.
                    adProvider.reportMatch(adObject, monitor, blockedNetworkHandler, true, false);
                }
                // Order: pause hook, BLOCKED state, handler stopped, renderer told with the
                // controller's WebView, tracking paused, resume hook, then the ON_AD_BLOCKED
                // event.
                onAdPaused2();
                adResult.changeAdStateIfNeeded(AdStateResult.BLOCKED);
                adNetworkHandler.stop();
                adProvider.onAdBlocked(new WeakReference<WebView>(verificationController.getWebView()));
                verificationController.pauseTracking();

                onAdResumed();

                getEventDispatcher().publish(AdEvent.ON_AD_BLOCKED, blockObjects.toArray(new AdBlockReason[blockObjects.size()]));
            }

            if (!reportObjects.isEmpty()) {
                if (!hasReport) {
                    if (reportedNetworkHandler != null) {
                        adProvider.reportMatch(adObject, monitor, reportedNetworkHandler, false, false);
                    }
                }
                adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
            }
            // Runs on every path that gets here, with empty sets too, after all state changes.
            notifyBlockReasons(adObject, blockObjects, reportObjects);

        } catch (JSONException e) {
            // A JSON failure from reportMatch skips the remaining state changes and the
            // notification.
            Logger2.error(e);
        }
    }

    public final void notifyBlockReasons(@NonNull Object adObject, @NonNull Set<AdBlockReason> blocked, @NonNull Set<AdBlockReason> reported) {
        // Without an ad unit config nothing is reported; the handler supplies the ad id for the
        // given object and its own ad unit id.
        if (getAdNetworkParams().getAdUnitConfig() != null) {
            getAdNetworkParams().getAdUnitConfig().reportIncident(getAdNetworkParams().getMediatorExtraData().getAdObject(), adFormat, adNetworkHandler.getAdSdk(), adNetworkHandler.getAdId(adObject), adNetworkHandler.getAdUnitId(), getAdNetworkParams().getListener(), getAdNetworkParams().getViewabilityTracker(), blocked, reported);
        }
    }

    @Override
    public void onAdDisplayed() {
        // Releases renderer, handler and controller and unsubscribes the duration callback; the
        // matcher and both match fields become null, so later evaluations do nothing.
        adProvider.release();
        adNetworkHandler.release();
        verificationController.destroy();
        handlerCache = null;
        adResult.releaseResources();
        getEventDispatcher().unsubscribe(limitDurationCallback);
        limitDurationCallback = null;
        blockedNetworkHandler = null;
        reportedNetworkHandler = null;
        super.onAdDisplayed();
    }

    /**
     * the user has been in app experience for too long, closing the ad
     */
    public Unit onForceCloseAd(Long adInstanceKey) {
        // Tracking pauses before the renderer force-closes, then a single
        // APP_EXPERIENCE_FORCE_CLOSE_AD reason is published and reported with getAdId(null), as no
        // ad object is at hand.
        verificationController.pauseTracking();
        adProvider.onForceClose(adInstanceKey);
        getEventDispatcher().publish(AdEvent.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD});
        Set<AdBlockReason> blockReasons = new HashSet<>();
        blockReasons.add(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD);
        if (getAdNetworkParams().getAdUnitConfig() != null) {
            getAdNetworkParams().getAdUnitConfig().reportIncident(getAdNetworkParams().getMediatorExtraData().getAdObject(), adFormat, adNetworkHandler.getAdSdk(), adNetworkHandler.getAdId(null), adNetworkHandler.getAdUnitId(), getAdNetworkParams().getListener(), getAdNetworkParams().getViewabilityTracker(), blockReasons, new HashSet<>());
        }
        // Unit is returned because the subscription takes a Kotlin function.
        return Unit.INSTANCE;
    }
}
