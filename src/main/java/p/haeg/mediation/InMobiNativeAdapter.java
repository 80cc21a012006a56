package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.InMobiNative;

import org.json.JSONObject;

/**
 * Adapter for InMobi Native Ad.
 */
public class InMobiNativeAdapter extends NativeAdController<InMobiNative> {

    /**
     * Constructor for InMobiNativeAdapter.
     *
     * @param adNetworkParams Parameters for the ad network.
     */
    public InMobiNativeAdapter(@NonNull MediationParams adNetworkParams) {
        super(adNetworkParams, null);
        parser = new AdMediatorState();
    }

    @Override
    public AdContent buildAdData(@NonNull InMobiNative adObject, @Nullable JSONObject config) {
        return new AdContent(network.getAdUnitId(), network.getSdk());
    }

    /**
     * Notifies that an InMobi native ad has loaded.
     *
     * @param adObject The loaded InMobi native ad.
     */
    @Override
    public void notifyAdLoaded(@NonNull InMobiNative adObject) {
        parser = new AdMediatorState();
        network = new InMobiNativeAd(adObject, new MediatorExtraData(AdSdk.INMOBI, adObject, AdFormat.NATIVE, ""));
        // The rules also read the ad object that the factory's loader digs out.
        loader = AdAdapterFactory.INSTANCE.createAdapter(createLoadTask(adObject, ((InMobiNativeAd) network).adData, AdSdk.INMOBI.getName()));
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return null;
    }
}
