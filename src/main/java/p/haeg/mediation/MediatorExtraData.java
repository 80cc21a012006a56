/*
 * Carries the per-ad context that mediation code passes around: SDK, format, placement, price and
 * optional ids, bundle, payload and raw extras. The ad object is held only through a
 * WeakReference, so getAdObject can return null once nothing else holds the ad. Optional fields
 * are filled through setters after construction, and clearAll empties them when the context is
 * finished.
 */
package p.haeg.mediation;

import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * <p>The purpose of this class is to provide an agnostic and uniform reference where to store data from the
 * differents SDK</p>
 *
 * <p>If needed information is not present, it can returns nullable values</p>
 */
public class MediatorExtraData {
    /**
     * Weak, so this context never keeps the ad alive; clearAll also clears the referent.
     */
    public final WeakReference<Object> adObjectRef;
    public final AdSdk sdk;
    public final Double price;
    @NonNull
    public final AdFormat format;
    @NonNull
    public String placement;
    /**
     * Starts as NONE, and setAdNetworkSdk maps null back to NONE, so it never becomes null through
     * the setter.
     */
    public AdSdk adNetworkSdk = AdSdk.NONE;
    public String adUnitId;
    public String adMarker;
    public String networkId;
    public Object payload;
    public Map<String, Object> extras; // raw map
    public Bundle bundle;
    /**
     * Derived in setExtras when the extras hold both width and height; otherwise getSize builds a
     * default each time.
     */
    public AdSize size; // parsed object from extras

    // <editor-fold defaultstate="collapsed" desc="CONSTRUCTOR">

    public MediatorExtraData(@NonNull AdSdk adSdk, @NonNull Object adObject, @NonNull AdFormat adFormat) {
        this(adSdk, adObject, adFormat, null, null, null);
    }

    public MediatorExtraData(@NonNull AdSdk adSdk, @NonNull Object adObject, @NonNull AdFormat adFormat, @Nullable String placement) {
        this(adSdk, adObject, adFormat, placement, null, null);
    }

    public MediatorExtraData(@NonNull AdSdk adSdk, @NonNull Object adObject, @NonNull AdFormat adFormat, @Nullable String placement, @Nullable String responseId, @Nullable Double price) {
        this.sdk = adSdk;
        this.adObjectRef = new WeakReference<>(adObject);
        this.format = adFormat;
        // A null placement is stored as an empty string, which keeps getPlacement non-null.
        this.placement = placement == null ? "" : placement;
        // The responseId argument is what becomes adMarker.
        this.adMarker = responseId;
        this.price = price;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="ACCESSORS">

    /**
     * <p>This method sets the SDK source of the adObject</p>
     *
     * <p>A null value falls back to NONE</p>
     */
    public void setAdNetworkSdk(@NonNull AdSdk adSdk) { this.adNetworkSdk = adSdk == null ? AdSdk.NONE : adSdk; }

    @NonNull
    public AdSdk getAdNetworkSdk() {
        return adNetworkSdk;
    }

    /**
     * <p>This method returns the adUnitId associated to the adObject</p>
     *
     * <p>If the information is not present, it will return null</p>
     */
    @Nullable
    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * <p>This method returns the placement associated to the adObject</p>
     *
     * <p>If the information is not present, it will return an empty string</p>
     */
    @NonNull
    public String getPlacement() {
        return placement;
    }

    public String getPlacementId() { return placement; }

    /**
     * A null placement is stored as an empty string, as in the constructor.
     */
    public void setPlacementId(String placementId) { this.placement = placementId == null ? "" : placementId; }

    /**
     * <p>This method returns the network/place associated to the adObject</p>
     *
     * <p>If the information is not present, it will return null</p>
     */
    @Nullable
    public String getNetworkId() {
        return networkId;
    }

    /**
     * <p>This method returns the payload associated to the adObject</p>
     *
     * <p>If the information is not present, it will return null</p>
     */
    @Nullable
    public Object getPayload() {
        return payload;
    }

    /**
     * <p>This method returns the bundle associated to the adObject</p>
     *
     * <p>If the information is not present, it will return null</p>
     */
    @Nullable
    public Bundle getBundle() {
        return bundle;
    }

    /**
     * <p>This method returns an adObject</p>
     *
     * <p>If the information is not present, it will return null</p>
     */
    @Nullable
    public Object getAdObject() {
        return adObjectRef.get();
    }

    @Nullable
    public Object getAdView() { return getAdObject(); }

    /**
     * <p>This method returns the SDK associated to the adObject</p>
     */
    @NonNull
    public AdSdk getSdk() {
        return sdk;
    }

    /**
     * The mediator's SDK (sdk), under the names callers use.
     */
    @NonNull
    public AdSdk getMediatorSdk() { return sdk; }

    @NonNull
    public AdSdk getMediationSdk() { return sdk; }

    @NonNull
    public AdSdk getAdSdk() { return sdk; }

    /**
     * True only for a non-null, non-empty networkId.
     */
    public boolean hasNetworkId() {
        return !TextUtils.isEmpty(networkId);
    }

    /**
     * CLEAN ALL
     */
    public void clearAll() {
        // sdk, format, placement, price, sdkSource and size are kept; only the ad reference, ids,
        // bundle, payload and extras are dropped. The extras map is emptied in place, so any other
        // holder of the same map sees it empty too.
        if (this.adObjectRef != null) adObjectRef.clear();
        this.bundle = null;
        this.payload = null;
        this.adMarker = null;
        if (this.extras != null) this.extras.clear();
        this.bundle = null;
        this.adUnitId = null;
        this.networkId = null;
    }

    public void clear() { clearAll(); }

    public void release() { clearAll(); }

    @NonNull
    public AdFormat getAdFormat() {
        return format;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="SETTERS">

    public void setPayload(@Nullable Object payload) {
        this.payload = payload;
    }

    public void setAdUnitId(@Nullable String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setNetworkId(@Nullable String networkId) {
        this.networkId = networkId;
    }

// </editor-fold>


    public void setAdMarker(@Nullable String adMarker) {
        this.adMarker = adMarker;
    }

    /**
     * The creative id is the marker (see getMarkerIfSame).
     */
    @Nullable
    public String getCreativeId() { return adMarker; }

    public void setCreativeId(@Nullable String creativeId) { this.adMarker = creativeId; }


    public void setExtras(@Nullable Map<String, Object> extras, AdFormat adFormat) {
        this.extras = extras;
        // Both keys must be present; for example, extras with only width leave size unchanged. The
        // map is stored even when no size is derived.
        if (extras != null && extras.containsKey("width") && extras.containsKey("height")) {
            this.size = new AdSize(adFormat, extras.get("width"), extras.get("height"));
        }
    }

    @Nullable
    public String getMarkerIfSame(AdSdk adSource, AdSdk sdk) {
        // Enum identity check: (GAM, GAM) returns the marker, (GAM, MAX) returns null.
        return adSource == sdk ? this.adMarker : null;
    }

    public void setBundle(@Nullable Bundle bundle) {
        this.bundle = bundle;
    }

    @NonNull
    public AdSize getSize(@NonNull AdFormat adFormat) {
        // Never null: without a parsed size, each call creates a new AdSize for the given format
        // and does not store it.
        return this.size == null ? new AdSize(adFormat) : this.size;
    }

    @NonNull
    public AdSize getAdSize(@NonNull AdFormat adFormat) { return getSize(adFormat); }

    public void setSize(AdSize size) {
        this.size = size;
    }

    @Nullable
    public String getBundleOrDefault(@Nullable String s) {
        // A null key is looked up as the empty string.
        s = s == null ? "" : s;

        BaseBundle bBundle = getBundle();
        if (bBundle != null) {
           // The value is cast to String, so a non-string entry under this key throws
           // ClassCastException.
           Object  str = bBundle.get(s);
           if(str != null) {
               return (String)str;
           }
        }
        // Fallback order is bundle value, then a non-empty adUnitId, then placement; for example,
        // no bundle entry, adUnitId null and placement "home" returns "home".
        return !TextUtils.isEmpty(getAdUnitId()) ? getAdUnitId() : getPlacement();
    }
}
