/*
 * Watches an ironSource interstitial, answering identity queries partly from mediator extra data
 * (ad unit, placement, size, mediation SDK) and partly from a loader object (request id, ad type,
 * markup, ad id). Monitoring is on when the mediation SDK is ironSource or LevelPlay, or when
 * bidding is set. On load the loader receives a weak reference to the current activity. stop
 * destroys the loader, and release clears both the loader and the extra data.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class IronSourceAdAdapter extends ActivityAdWatcher implements AdTypeProvider {

    public final MediatorExtraData adData;
    public final BaseAdData<Object> adLoader;
    /**
     * Set once at construction; when true, monitoring is on whatever the mediation SDK is.
     */
    public final boolean bidding;

    public IronSourceAdAdapter(Object container, @Nullable List<String> fallbackPlacementIds, MediatorExtraData adData, BaseAdData<Object> adLoader, @Nullable EventBus adLifecycle, boolean bidding) {
        super(fallbackPlacementIds, adLifecycle);
        this.setContainerRef(new WeakReference<>(container));
        this.adData = adData;
        this.adLoader = adLoader;
        this.bidding = bidding;
    }

    @Override
    public boolean shouldMonitor() {
        // For example, MAX mediation with bidding false is not monitored, while the same ad with
        // bidding true is.
        return this.getSdk() == AdSdk.IRONSOURCE || this.getSdk() == AdSdk.LEVELPLAY || bidding;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.IRONSOURCE;
    }

    @Override
    public void stop() {
        if (adLoader != null) {
            adLoader.onDestroy();
        }
    }

    @Nullable
    @Override
    public String getRequestId() {
        if (adLoader != null) {
            return adLoader.getVersion();
        }
        return null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adData.getAdUnitId();
    }

    @Nullable
    @Override
    public AdDataHolder<?> getAdInfo() {
        return adLoader;
    }

    @Nullable
    @Override
    public AdFormatType getAdType() {
        if (adLoader != null) {
            return adLoader.getJsonConfig();
        }
        return null;
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        if (adLoader != null) {
            return adLoader.getSessionId();
        }
        return null;
    }

    @Nullable
    @Override
    public String getAdSessionId() {
        return adData.getPlacementId();
    }

    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        return adData.getAdSize(AdFormat.INTERSTITIAL);
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return adData.getMediationSdk();
    }

    @Nullable
    @Override
    public String getAdMediaId() {
        return null;
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // Skipped when no activity is known yet, leaving the loader's reference as it was.
        if (getActivity() != null && this.adLoader != null) {
            // Weak so the loader does not keep the activity alive after it closes.
            this.adLoader.setRef(new WeakReference(getActivity()));
        }
    }

    @NonNull
    @Override
    public String getAdId(@Nullable Object baseAd) {
        return adLoader.getCustomId(baseAd);
    }

    @Override
    public void release() {
        // Base release runs before the loader and extra data are cleared.
        super.release();
        adLoader.clear();
        adData.clearAll();
    }

}
