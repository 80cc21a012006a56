/*
 * Handles a loaded native ad: it collects mediation data, loads through loadWithRetries, and takes
 * the parser and network used later from the loader's helper result, or from AdSdk.GAM defaults
 * when there is no result.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.nativead.NativeAd;

import org.json.JSONObject;

public class GamNativeAdLoader extends NativeAdController<NativeAd> {

    public final AdSdk adSdk;
    public final NativeAdReflectionIds nativeIds;

    public GamNativeAdLoader(@NonNull MediationParams params, @NonNull NativeAdReflectionIds nativeAdReflectionIds) {
        super(params,new NativeVideoEnricher());
        adSdk = params.getAdSdk();
        nativeIds = nativeAdReflectionIds;
        this.slotId = params.getSlotId();
    }

    @Override
    public AdContent buildAdData(@NonNull NativeAd obj, @Nullable JSONObject response) {
        // Ignores both arguments and uses the network field, which notifyAdLoaded sets after a
        // load.
        return new AdContent(null, network.getAdSdk());
    }

    @Override
    public void notifyAdLoaded(@NonNull NativeAd obj) {
        // Falls back to the AdSdk.GAM name when the ad or its response info is missing.
        String adapterClassName = obj != null && obj.getResponseInfo() != null ? obj.getResponseInfo().getMediationAdapterClassName() :
                AdSdk.GAM.getName();
        MediatorExtraData eventData = new MediatorExtraData(adSdk, obj, AdFormat.NATIVE, slotId);
        AdAnalytics.applyMediationCredentials(obj.getResponseInfo(), eventData);
        AdAnalytics.applyBiddingWin(obj, eventData, adapterClassName);
        loadWithRetries(obj, eventData, adapterClassName);
        // With an invalid loader the method returns here, and parser and network keep their
        // earlier values.
        if(isInvalidLoader(loader, adapterClassName))return;
        AdResult3 result = loader.getHelper();
        if (result != null) {
            parser = result.getParser();
            network = result.getNetwork();
        } else {
            // When there is no helper result, a default JSON mapper and a wrapper built for
            // AdSdk.GAM are used instead.
            parser = new NativeAdJsonMapper2();
            network = new NativeAdWrapper(AdSdk.GAM, new MediatorExtraData(AdSdk.GAM, obj, AdFormat.NATIVE), nativeIds);
        }
    }

    @Override
    public @Nullable Object getAdObject() {
        return null;
    }
}
