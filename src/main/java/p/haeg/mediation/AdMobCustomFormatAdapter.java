/*
 * Tracks an AdMob custom-format native ad. On load it records a bidding win and asks the adapter
 * factory for a loader built from a load task. It then takes the parser and network from that
 * loader's helper, falling back to a default JSON mapper and a GAM native ad when the helper is
 * null. buildAdData returns ad content with no data, tagged with the current network's SDK.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import org.json.JSONObject;

public class AdMobCustomFormatAdapter extends NativeAdController<NativeCustomFormatAd> {

    public final AdSdk adSdk;
    public final NativeAdReflectionIds customFormatHelper;

    public AdMobCustomFormatAdapter(@NonNull MediationParams mediationParams, @NonNull NativeAdReflectionIds helper) {
        super(mediationParams, new NativeVideoEnricher());
        this.adSdk = mediationParams.getAdSdk();
        this.customFormatHelper = helper;
        this.slotId = mediationParams.getSlotId();
    }

    @Override
    public AdContent buildAdData(@NonNull NativeCustomFormatAd modularAd, @Nullable JSONObject json) {
        // Reads network, which notifyAdLoaded or the base class must have set beforehand.
        return new AdContent(null, network.getAdSdk());
    }

    @Override
    @Nullable
    public Object getAdObject() {
        return null;
    }

    @Override
    public void notifyAdLoaded(@NonNull NativeCustomFormatAd modularAd) {
        MediatorExtraData extraData = new MediatorExtraData(adSdk, modularAd, AdFormat.NATIVE, this.slotId);
        AdAnalytics.applyBiddingWin(modularAd, extraData, "AdMobAdapter");
        AdapterBase2 loader = AdAdapterFactory.INSTANCE.createAdapter(createLoadTask(modularAd, extraData, "AdMobAdapter"));
        this.loader = loader;

        // An invalid loader stops here, leaving parser and network unchanged; the loader is still
        // stored in this.loader.
        if (isInvalidLoader(loader, "AdMobAdapter")) {
            return;
        }

        AdResult3 result = loader.getHelper();
        if (result != null) {
            this.parser = result.getParser();
            this.network = result.getNetwork();
        } else {
            this.parser = new NativeAdJsonMapper2();
            this.network = new GamNativeAd(this.adSdk, extraData, customFormatHelper);
        }
    }
}
