/*
 * Holds one ad's mediation state: a weak reference to the ad object, the current adapter, a
 * loader, and two flags that an ON_AD_BLOCKED event on an event bus sets. The constructor creates
 * a background scope and a bus on it, then subscribes the blocked handler. destroy runs reset and
 * then tears the bus and scope down, so the holder cannot be used afterwards. Subclasses supply
 * start and stop, the ad object and the extra data. loadWithRetry builds requests through
 * createRequest and swaps adapters through releaseMediation.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.appharbr.sdk.engine.listeners.AHListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import kotlinx.coroutines.CoroutineScope;

public abstract class BaseAdHolder<T> implements AdInstance {
    /**
     * Set by onAdBlocked when the reasons are judged non-blocking. It is atomic so that values
     * written from event-bus callbacks are visible to callers on other threads.
     */
    public final AtomicBoolean readyFlag = new AtomicBoolean(false);
    /**
     * Set instead of readyFlag when BlockReasonFilter judges the reasons blocking; only reset
     * clears either flag.
     */
    public final AtomicBoolean blockedFlag = new AtomicBoolean(false);
    public EventBus eventBus;
    public AdAdapterListener adNetworkHandler;
    public AHListener listener;
    public final AdFormat adFormat;
    public String adUnitId;
    public AdConfig3 eventReporter = new AdConfig3();
    /**
     * Weak so that the holder does not keep the publisher's ad object alive; adReference.get() can
     * return null once the ad is collected.
     */
    public WeakReference<T> adReference;
    public AdapterBase2 currentMediation;
    /**
     * Kept so that destroy can unsubscribe exactly the handlers registered here.
     */
    public final List<EventSubscription<?>> eventHandlers;
    public CoroutineScope scope;
    public BaseRewardInterceptor<?, ?> adLoader;
    public InAppBidding inAppBidding;

    public BaseAdHolder(@NonNull MediationParams initialData) {
        this.listener = initialData.getPublisherEvents();
        // Unchecked cast: a wrong ad object type only surfaces later, where the referenced value
        // is used as T.
        this.adReference = new WeakReference<>((T) initialData.getAdObject());
        this.adFormat = initialData.getAdFormat();
        scope = ScopeHolder.INSTANCE.createBackgroundScope();
        eventBus = new EventBus(scope);
        eventHandlers = new ArrayList<>();
        this.inAppBidding = initialData.getInAppBidding();
        // Must come last, because registerEvents adds to eventHandlers and subscribes on eventBus.
        // Since the constructor calls it, an override runs before the subclass's own fields are
        // initialised.
        registerEvents();
    }

    @Override
    public void pauseAd() {
        if (adNetworkHandler != null) {
            adNetworkHandler.onAdDestroyed();
        }
    }

    @NonNull
    @Override
    public AdResult getAdResult() {
        // Falls back to UNKNOWN while no network handler is attached, for example after reset has
        // nulled it.
        return adNetworkHandler != null ? adNetworkHandler.getAdResult() : new AdResult(AdStateResult.UNKNOWN);
    }

    @Override
    public AdResult getDefaultResult() {
        return new AdResult(AdStateResult.UNKNOWN);
    }

    @Override
    public void startAd() {
        // The subclass start runs before the handler is notified.
        startInternal();
        if (adNetworkHandler != null) {
            adNetworkHandler.onAdPaused();
        }
    }

    @Override
    public void stopAd() {
        if (adNetworkHandler != null) {
            adNetworkHandler.onAdReleased();
        }
    }

    @Override
    public Object getAdObject() {
        return loadAdObject();
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    public boolean isReady() {
        return readyFlag.get();
    }

    public boolean isBlocked() {
        return blockedFlag.get();
    }

    /**
     * True once either flag is set, that is, once an ON_AD_BLOCKED event has decided the outcome.
     */
    public boolean isBusy() {
        return isReady() || isBlocked();
    }

    public boolean isLoading() {
        // False when no loader is attached, which is the state reset leaves.
        return adLoader != null && adLoader.isActive();
    }

    /**
     * Returns the holder to its unloaded state: it clears the flags, detaches the handler, stops
     * the reporter, and releases and nulls the adapter and loader. Unlike destroy, it keeps the
     * bus, scope and listener, so the holder can load again.
     */
    public void reset() {
        readyFlag.set(false);
        blockedFlag.set(false);

        if (adNetworkHandler != null) {
            adNetworkHandler.onAdDisplayed();
            adNetworkHandler = null;
        }

        if (eventReporter != null) {
            eventReporter.onStop();
        }

        releaseMediation();

        if (adLoader != null) {
            adLoader.release();
            adLoader = null;
        }
    }

    public abstract void stopInternal();

    public abstract void startInternal();

    /**
     * Final so that subclasses cannot skip the release; nulling the field after release makes a
     * second call a no-op.
     */
    public final void releaseMediation() {
        if (currentMediation != null) {
            currentMediation.release();
            currentMediation = null;
        }
    }

    @Override
    public void onAdEvent(@Nullable Object adError) {
    }

    @Nullable
    public abstract Object loadAdObject();

    @NonNull
    public abstract MediatorExtraData createAdInfo(T ad, @Nullable String name, @Nullable Object extra);

    public void onPrepare() {
    }

    public void onShow() {
    }

    public void onExpire() {
    }

    public void onClose() {
    }

    @NonNull
    @Override
    public String toString() {
        return "MH{" +
                "adFormat=" + adFormat +
                ", ANH=" + adNetworkHandler +
                '}';
    }

    public void registerEvents() {
        eventHandlers.add(new EventSubscription<AdBlockReason[]>(AdEvent.ON_AD_BLOCKED, this::onAdBlocked));
        eventBus.subscribeAll(eventHandlers);
    }

    /**
     * Restarts the subclass by stopping and then starting it; flags and adapters are left
     * untouched.
     */
    public void resetState() {
        stopInternal();
        startInternal();
    }

    public Unit onAdBlocked(@Nullable AdBlockReason[] reasons){
        // Each event sets exactly one flag: ready when the filter does not judge the reasons
        // blocking, blocked when it does.
        if (BlockReasonFilter.INSTANCE.isBlocking(reasons)) {
            blockedFlag.set(true);
        } else {
            readyFlag.set(true);
        }
        // Returns Unit.INSTANCE so that the method can serve as the handler reference in
        // registerEvents.
        return Unit.INSTANCE;
    }

    public boolean tryShow(Object adObject) {
        // Shows only when the ad is neither ready nor still loading, and returns whether it
        // showed.
        if (!isReady() && !isLoading()) {
            showAd(adObject);
            return true;
        }
        return false;
    }

    public final void showAd(Object adObject) {
        if (adLoader != null) {
            // Showing consists only of completing the attached loader; without a loader nothing
            // happens.
            adLoader.complete();
        }
    }

    public void loadWithRetry(Object adObject, MediatorExtraData mediatorExtraData, String waterfallId) {
        // Recreates the adapter while it asks for another pass, at most five times.
        int i = 1;
        while (i <= 5) {
            releaseMediation();
            AdNetworkParams params = createRequest(adObject, mediatorExtraData, waterfallId);
            currentMediation = AdAdapterFactory.INSTANCE.createAdapter(params);
            // Stops on a missing or not-loaded adapter and leaves that one, or null, as
            // currentMediation. Only a loaded adapter leads to another pass.
            if (currentMediation == null || !currentMediation.isLoaded()) {
                break;
            }
            mediatorExtraData.setAdNetworkSdk(AdSdk.NONE);
            // The next request uses this adapter's network tag as its ad unit id, so pass 2 is
            // built from the tag that pass 1 returned. If the factory then returns null, the loop
            // ends at i = 2 with currentMediation null.
            waterfallId = currentMediation.getNetworkTag();
            i += 1;
        }
    }

    @Override
    public void destroy() {
        // Runs reset first so that the handler, adapter and loader are released while the bus and
        // reporter still exist.
        reset();
        listener = null;
        if (adReference != null) {
            adReference.clear();
        }
        inAppBidding = null;
        if (eventBus != null) {
            // Unsubscribes before nulling the bus; the scope is cancelled only after the bus holds
            // no handlers.
            eventBus.unsubscribeAll(eventHandlers);
            eventBus.reset();
        }
        eventBus = null;
        ScopeHolder.INSTANCE.cancelScope(scope);
        scope = null;
        eventReporter = null;
    }

    public boolean reportMissingMediation(@Nullable AdapterBase2 currentMediation, @NonNull AdFormat adFormat) {
        if (currentMediation == null) {
            // Reports the ad as not verified, with AdSdk.NONE and AD_NETWORK_NOT_SUPPORTED. A true
            // result tells the caller there is no adapter to use.
            eventReporter.reportNotVerified(adReference.get(), adFormat, AdSdk.NONE, adUnitId, DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED, null, listener);
            return true;
        }
        return false;
    }

    @NonNull
    public AdNetworkParams createRequest(@NonNull Object adObject, @NonNull MediatorExtraData mediatorExtraData, @NonNull String adUnitId) {
        // The given adUnitId is set after construction, and the sixth constructor argument is
        // always null here.
        AdNetworkParams params = new AdNetworkParams(eventReporter, mediatorExtraData, adObject, eventBus, listener, null, inAppBidding);
        params.setAdUnitId(adUnitId);
        return params;
    }
}
