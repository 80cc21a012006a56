/*
 * Holds one ad's inputs and the state a network handler gathers while working on it. The four
 * constructors all chain into the seven-argument one, leaving listener, viewability tracker and
 * bidding null when they are not given. Each instance makes its own coroutine scope when built.
 * The ad view is held only weakly, so getAdView can return null once the view is collected.
 * destroy lets go of the view, the ad object and the tracker and cancels that scope, so work
 * launched through getScope afterwards will not run.
 */
package p.haeg.mediation;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.appharbr.sdk.engine.listeners.AHListener;

import java.lang.ref.WeakReference;

import kotlinx.coroutines.CoroutineScope;

/*
 * What a network handler is given about one ad: its reporter, the mediator's extra data, the ad view
 * (held weakly), the ad's event bus and listeners, and what the handler finds on the way. Java, so
 * that Kotlin callers may read it both as properties and through its getters.
 */
public class AdNetworkParams {

    @Nullable
    private final AdConfig3 adUnitConfig;
    @NonNull
    private final MediatorExtraData mediatorExtraData;
    @NonNull
    private final EventBus eventBus;
    @Nullable
    private final AHListener listener;
    @Nullable
    private final AdVerificationListener viewabilityTracker;
    @Nullable
    private final InAppBidding bidding;

    /**
     * Made per instance when the object is built, not shared with the event bus; destroy cancels
     * only this scope.
     */
    private final CoroutineScope scope = ScopeHolder.INSTANCE.createScope();
    /**
     * Not final because setAdView swaps in a new WeakReference instead of reusing this one.
     */
    private WeakReference<Object> adViewRef;
    /**
     * Starts as an empty string rather than null, so readers get "" until a handler calls
     * setAdUnitId.
     */
    private String adUnitId = "";
    @Nullable
    private ViewGroup container;
    @Nullable
    private AdDataHolder<?> adObject;
    private boolean loaded;
    @Nullable
    private Object result;

    /**
     * The ad view is always wrapped, even when null, so getAdView never has to check the reference
     * itself.
     */
    public AdNetworkParams(@Nullable AdConfig3 adUnitConfig, @NonNull MediatorExtraData mediatorExtraData, @Nullable Object adView,
                           @NonNull EventBus eventBus, @Nullable AHListener listener, @Nullable AdVerificationListener viewabilityTracker,
                           @Nullable InAppBidding bidding) {
        this.adUnitConfig = adUnitConfig;
        this.mediatorExtraData = mediatorExtraData;
        this.adViewRef = new WeakReference<>(adView);
        this.eventBus = eventBus;
        this.listener = listener;
        this.viewabilityTracker = viewabilityTracker;
        this.bidding = bidding;
    }

    public AdNetworkParams(@Nullable AdConfig3 adUnitConfig, @NonNull MediatorExtraData mediatorExtraData, @Nullable Object adView,
                           @NonNull EventBus eventBus, @Nullable AHListener listener, @Nullable AdVerificationListener viewabilityTracker) {
        // A caller that leaves out bidding gets null, so hasBidding is false for objects built
        // this way.
        this(adUnitConfig, mediatorExtraData, adView, eventBus, listener, viewabilityTracker, null);
    }

    public AdNetworkParams(@Nullable AdConfig3 adUnitConfig, @NonNull MediatorExtraData mediatorExtraData, @Nullable Object adView,
                           @NonNull EventBus eventBus, @Nullable AHListener listener) {
        this(adUnitConfig, mediatorExtraData, adView, eventBus, listener, null, null);
    }

    public AdNetworkParams(@Nullable AdConfig3 adUnitConfig, @NonNull MediatorExtraData mediatorExtraData, @Nullable Object adView,
                           @NonNull EventBus eventBus) {
        this(adUnitConfig, mediatorExtraData, adView, eventBus, null, null, null);
    }

    @NonNull
    public static AdNetworkParams create() {
        // Builds a placeholder with no network (AdSdk.NONE), the banner format, no ad view and an
        // event bus on its own fresh scope; destroy does not cancel that bus scope.
        return new AdNetworkParams(new AdConfig3(), new MediatorExtraData(AdSdk.NONE, new Object(), AdFormat.BANNER),
                null, new EventBus(ScopeHolder.INSTANCE.createScope()));
    }

    public CoroutineScope getScope() {
        return scope;
    }

    @Nullable
    public AdConfig3 getAdUnitConfig() {
        return adUnitConfig;
    }

    @NonNull
    public MediatorExtraData getMediatorExtraData() {
        return mediatorExtraData;
    }

    @NonNull
    public EventBus getEventBus() {
        return eventBus;
    }

    @Nullable
    public AHListener getListener() {
        return listener;
    }

    @Nullable
    public AdVerificationListener getViewabilityTracker() {
        return viewabilityTracker;
    }

    @Nullable
    public InAppBidding getBidding() {
        return bidding;
    }

    public boolean hasBidding() {
        return bidding != null;
    }

    @Nullable
    public Object getAdView() {
        // Null when no view was given, when the view has been garbage-collected, or after destroy.
        return adViewRef.get();
    }

    public void setAdView(@Nullable Object adView) {
        // The old reference is dropped, not cleared, so anything still holding it keeps seeing the
        // old view.
        adViewRef = new WeakReference<>(adView);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String value) {
        adUnitId = value;
    }

    @Nullable
    public ViewGroup getContainer() {
        return container;
    }

    public void setContainer(@Nullable ViewGroup value) {
        container = value;
    }

    @Nullable
    public AdDataHolder<?> getAdObject() {
        return adObject;
    }

    public void setAdObject(@Nullable AdDataHolder<?> value) {
        adObject = value;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean value) {
        loaded = value;
    }

    @Nullable
    public Object getResult() {
        return result;
    }

    public void setResult(@Nullable Object value) {
        result = value;
    }

    /**
     * After this, getAdView returns null and getAdObject returns null. The tracker is released
     * only when one was given. The scope is cancelled last, so work it runs is stopped only after
     * the references are gone.
     */
    public void destroy() {
        mediatorExtraData.clear();
        adViewRef.clear();
        if (viewabilityTracker != null) viewabilityTracker.release();
        adObject = null;
        ScopeHolder.INSTANCE.cancelScope(scope);
    }
}
