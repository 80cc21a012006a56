package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.NativeAd;

import org.json.JSONObject;

/**
 * FacebookNativeWrapper wraps Facebook native ad objects and sets up
 * the internal adapter that parses a loaded native ad.
 */
public class FacebookNativeWrapper extends NativeAdController<NativeAd> {

    /**
     * Constructor for FacebookNativeWrapper.
     *
     * @param mediationParams The mediation parameters containing necessary data
     * for initializing this ad wrapper instance.
     */
    public FacebookNativeWrapper(@NonNull MediationParams mediationParams) {
        super(mediationParams, null);
    }

    /**
     * Creates ad instance after ad loaded
     *
     * @return AdContent instance
     */
    @Override
    public AdContent buildAdData(@NonNull NativeAd ad, @Nullable JSONObject json) {
        return new AdContent(ad.getPlacementId(), network.getAdSdk());
    }

    /**
     * Notifies when a native ad object has been successfully loaded.
     * Extracts relevant metadata from the ad and initializes an appropriate adapter
     * for parsing the native ad content using our internal system.
     *
     * @param adObject The native ad object that has been loaded.
     */
    @Override
    public void notifyAdLoaded(@NonNull NativeAd adObject) {
        MediatorExtraData mediatorExtraData = new MediatorExtraData(AdSdk.FACEBOOK, adObject, AdFormat.NATIVE, slotId);
        mediatorExtraData.setAdNetworkSdk(AdSdk.FACEBOOK);

        String adAdapter = "FacebookAdapter";
        loader = AdAdapterFactory.INSTANCE.createAdapter(createLoadTask(adObject, mediatorExtraData, adAdapter));

        if (isInvalidLoader(loader,adAdapter )) {
            return;
        }
        AdResult3 content = loader.getHelper();
        parser = content.getParser();
        network = content.getNetwork();
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return null;
    }
}
