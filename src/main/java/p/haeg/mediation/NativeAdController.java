/*
 * Base class for native-ad handling. It loads an ad through a mediation adapter, renders it,
 * checks it against block rules and reports the verdict. The constructor copies format, ad object,
 * listener, bidding and slot from the params. Subclasses must set network and parser before
 * createRenderer or applyRules run, because both methods use them. getDefaultResult is the
 * one-shot path: it builds the renderer, applies the rules and then destroys the instance. The
 * result accumulates in adResult, and blockReporter sends verified or incident reports to the
 * listener.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.appharbr.sdk.engine.listeners.AHListener;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NativeAdController<T> implements AdInstance {
    public final AdConfig3 blockReporter;
    public T adData;
    public InAppBidding bidding;
    public AHListener listener;
    public UrlConfigMatcher ruleEvaluator;
    public AdVerificationListener session;
    public AdResult adResult;
    public AdRenderer2<T> renderer;
    public AdapterBase2 loader;
    public AdConfig4 adConfig;
    public AdTypeProvider network;
    public NativeAdExtractor parser;
    public String slotId;
    public final AdFormat adFormat;
    public final EventBus trackingContext;

    public NativeAdController(@NonNull MediationParams adInstanceParams, @Nullable AdConfig4 adConfig) {
        adFormat = adInstanceParams.getAdFormat();
        adData = (T) adInstanceParams.getAdObject();
        blockReporter = new AdConfig3();
        listener = adInstanceParams.getPublisherEvents();
        ruleEvaluator = new UrlConfigMatcher();
        adResult = new AdResult(AdStateResult.UNKNOWN);
        this.adConfig = adConfig;
        bidding = adInstanceParams.getInAppBidding();
        slotId = adInstanceParams.getSlotId();
        trackingContext = new EventBus(ScopeHolder.INSTANCE.createScope());
    }

    /**
     * Requires network to be set. The renderer is told the ad is shown only if createRenderer has
     * already built it.
     */
    @Override
    public void startAd() {
        network.startMonitoring();
        if (renderer != null) {
            renderer.onShown();
        }
    }

    public abstract AdContent buildAdData(@NonNull T adData, @Nullable JSONObject adRenderer);

    public abstract void notifyAdLoaded(@NonNull T adData);

    /**
     * Each attempt releases the previous adapter first. A loaded adapter clears the network sdk to
     * NONE, and its network tag becomes the slot for the next attempt. For example, if attempt 1
     * loads with tag "t" and attempt 2 fails, the loop stops and loader holds the adapter from
     * attempt 2. A null adapter also ends the loop.
     */
    public void loadWithRetries(Object mediatorAdRequest, MediatorExtraData mediatorAdObject, String slotId) {
        // at most five load attempts
        for (int retry = 1; retry <= 5; retry++) {
            releaseLoader();
            loader = AdAdapterFactory.INSTANCE.createAdapter(this.createLoadTask(mediatorAdRequest, mediatorAdObject, slotId));
            if (loader != null && loader.isLoaded()) {
                mediatorAdObject.setAdNetworkSdk(AdSdk.NONE);
                slotId = loader.getNetworkTag();
            } else {
                break;
            }
        }
    }

    /**
     * The order matters here. Subclass and network load hooks run before parser.toJson, so the
     * network's ad info is ready when the renderer JSON is built.
     */
    @NonNull
    public JSONObject createRenderer() {
        this.notifyAdLoaded(adData);
        this.network.onAdLoaded(adData);
        JSONObject adRenderer = parser.toJson(adData, this.network.getAdInfo());
        renderer = new AdRenderer2<T>(buildBlockRequest(adData, adRenderer),
                network, adConfig, adFormat, adData, trackingContext, session != null, false);
        renderer.bind(slotId, this.network, this.network.getAdType(), adConfig);
        renderer.handleAd(adData, adRenderer);
        return adRenderer;
    }

    /**
     * Any failure while rendering or matching leaves the result UNKNOWN. destroy runs either way,
     * so this instance cannot be used again afterwards.
     */
    @Override
    public AdResult getDefaultResult() {
        adResult = new AdResult(AdStateResult.UNKNOWN);
        AdResult finalResult = new AdResult(AdStateResult.UNKNOWN);
        try {
            finalResult = applyRules(this.createRenderer());
        } catch (Exception ignored) {

        }
        destroy();
        return finalResult;
    }

    /**
     * Collects matches from the loader's ad object, or from adData when there is no loader, and
     * from the flattened renderer JSON. Each match raises the state and adds its reason. Only
     * BLOCK_AND_SEND and REPORT_AND_SEND send a match report. A verified report goes out when no
     * match blocked, and an incident report goes out whenever there is any match.
     */
    public final AdResult applyRules(JSONObject adRenderer) throws JSONException {
        final AdResult dataProcessingResult = new AdResult(AdStateResult.UNKNOWN);
        // A native ad handed over directly has no mediation loader: its own object is read.
        JSONObject recursiveMediaData = parser.toJson(loader != null ? loader.getAdObject() : adData);
        Set<BlockMatch> matchedRules = ruleEvaluator.resolveAll(recursiveMediaData);
        matchedRules.addAll(evaluateRules(adData, adRenderer));
        if (!matchedRules.isEmpty()) {
            Set<AdBlockReason> blockedRules = new HashSet<>();
            Set<AdBlockReason> reportedRules = new HashSet<>();
            for (BlockMatch matchedRule : matchedRules) {
                dataProcessingResult.changeAdStateIfNeeded(matchedRule.getState());
                dataProcessingResult.blockReasons.add(matchedRule.getReason());
                switch (matchedRule.computeVerdict(false)) {
                    case BLOCK_AND_SEND:
                        blockedRules.add(matchedRule.getReason());
                        renderer.reportMatch(adData, adRenderer, matchedRule, true, false);
                        break;
                    case REPORT_AND_SEND:
                        reportedRules.add(matchedRule.getReason());
                        renderer.reportMatch(adData, adRenderer, matchedRule, false, false);
                        break;
                }
            }
            if (blockedRules.isEmpty()) {
                blockReporter.reportVerified(adData, AdFormat.NATIVE, network.getSdk(), slotId, session, listener);
            }
            blockReporter.reportIncident(adData, adFormat, network.getSdk(), network.getAdId(adData), network.getAdUnitId(), listener, null, blockedRules, reportedRules);
        } else {
            // No rule matched, so the ad counts as VERIFIED and the incident report is skipped.
            dataProcessingResult.changeAdStateIfNeeded(AdStateResult.VERIFIED);
            adResult.merge(dataProcessingResult);
            blockReporter.reportVerified(adData, AdFormat.NATIVE, network.getSdk(), slotId, session, listener);
            return dataProcessingResult;
        }

        adResult.merge(dataProcessingResult);
        return dataProcessingResult;
    }

    /**
     * Ignores placement, so the result is true only for a null adapter.
     */
    public boolean isInvalidLoader(@Nullable AdapterBase2 adAdapter, @Nullable String placement) {
        return adAdapter == null;
    }

    @Override
    public void onAdEvent(@Nullable Object view) {}

    @Override
    public void stopAd() {}


    /**
     * The content is always tagged NATIVE, and the format from the params is kept as the parent
     * format.
     */
    public final AdContent buildBlockRequest(@NonNull T adData, @Nullable JSONObject adHtml) {
        AdContent adContent = buildAdData(adData, adHtml);
        adContent.setAdFormat(AdFormat.NATIVE);
        adContent.setParentAdFormat(adFormat);
        adContent.setAdUnitId(network.getAdUnitId());
        adContent.setAdUnitId(network.getAdUnitId());
        return adContent;
    }

    public final void releaseLoader() {
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    @Override
    public String getAdUnitId() {
        return null;
    }

    /**
     * Releases the renderer, network, session and loader and clears the references. renderer and
     * network keep their references, so calling startAd later would reach released objects.
     */
    @Override
    public void destroy() {
        if (renderer != null) {
            renderer.release();
        }
        if (network != null) {
            network.release();
        }
        adData = null;
        bidding = null;
        ruleEvaluator = null;
        listener = null;
        if (session != null) {
            session.release();
            session = null;
        }
        adResult.releaseResources();
        adConfig = null;
        parser = null;
        releaseLoader();
    }

    @Override
    public void pauseAd() {
        if (renderer != null) {
            renderer.releaseView();
        }
    }

    @Override
    @NonNull
    public AdResult getAdResult() {
        return adResult;
    }

    /**
     * Returns an empty set for null input or JSON that cannot be flattened, so a bad renderer
     * never blocks the ad on its own.
     */
    @NonNull
    public final Set<BlockMatch> evaluateRules(@NonNull T adData, @Nullable JSONObject adRenderer) {
        if (adRenderer == null) {
            return new HashSet<>();
        }
        try {
            return ruleEvaluator.resolveAll(JsonUtils.flattenJson(adRenderer));
        } catch (JSONException ignored) {
            return new HashSet<>();
        }
    }

    /**
     * The slot id becomes the ad unit id of the load parameters that each retry passes to the
     * adapter factory.
     */
    @NonNull
    public AdNetworkParams createLoadTask(@NonNull Object mediatorAdRequest, @NonNull MediatorExtraData mediatorAdObject, @NonNull String slotId) {
        AdNetworkParams params = new AdNetworkParams(blockReporter, mediatorAdObject, mediatorAdRequest, trackingContext, listener, null, bidding);
        params.setAdUnitId(slotId);
        return params;
    }

}
