/*
 * Native-ad controller for Mintegral campaigns, whose ad data carries the campaign's unit id. On
 * load it asks the adapter factory for a loader and takes the parser and network from the loader's
 * helper result. When there is no helper result, it falls back to a JSON extractor and a
 * MintegralNativeAd wrapper.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.foundation.entity.CampaignEx;

import org.json.JSONObject;

/**
 * Adapter for Mintegral Native Ad.
 */
public class MintegralNativeAdapter extends NativeAdController<CampaignEx> {

    /**
     * Constructor for MintegralNativeAdapter.
     *
     * @param adNetworkParams Parameters for the ad network.
     */
    public MintegralNativeAdapter(@NonNull MediationParams adNetworkParams) {
        super(adNetworkParams, null);
        parser = new JsonDataExtractor();
    }

    @Override
    public AdContent buildAdData(@NonNull CampaignEx adObject, @Nullable JSONObject config) {
        return new AdContent(adObject.getCampaignUnitId(), network.getSdk());
    }

    /**
     * Notifies that a Mintegral native ad has loaded.
     *
     * @param adObject The loaded Mintegral native ad.
     */
    @Override
    public void notifyAdLoaded(@NonNull CampaignEx adObject) {
        MediatorExtraData adUnitInfo = new MediatorExtraData(AdSdk.MINTEGRAL, adObject, AdFormat.NATIVE, adObject.getCampaignUnitId());
        AdNetworkParams adLifecycle = createLoadTask(adObject, adUnitInfo, "mintegral");
        loader = AdAdapterFactory.INSTANCE.createAdapter(adLifecycle);
        // Returns early when isInvalidLoader rejects the loader, leaving parser and network as
        // they were.
        if (isInvalidLoader(loader, "mintegral")) return;
        AdResult3 adResult = loader.getHelper();
        if (adResult != null) {
            parser = adResult.getParser();
            network = adResult.getNetwork();
            return;
        }
        // The fallback builds new mediator data instead of reusing adUnitInfo.
        parser = new JsonDataExtractor();
        network = new MintegralNativeAd(adObject, new MediatorExtraData(AdSdk.MINTEGRAL, adObject, AdFormat.NATIVE, adObject.getCampaignUnitId()));
    }

    @Nullable
    @Override
    public Object getAdObject() {
        // No ad object is exposed for Mintegral native ads.
        return null;
    }
}
