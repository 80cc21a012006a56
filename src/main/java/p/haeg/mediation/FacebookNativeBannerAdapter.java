/*
 * Adapts Facebook native banner ads to NativeAdController. Once an ad loads, it installs a
 * Facebook JSON serializer as the parser and wraps the ad in a FacebookBannerAd network object.
 * That object later supplies the SDK for buildAdData and starts loading when the ad is shown.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.NativeBannerAd;

import org.json.JSONObject;

public class FacebookNativeBannerAdapter extends NativeAdController<NativeBannerAd> {

    public FacebookNativeBannerAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams, null);
    }

    @Override
    public AdContent buildAdData(@NonNull NativeBannerAd adObject, @Nullable JSONObject raw) {
        return new AdContent(adObject.getPlacementId(), network.getSdk());
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return null;
    }

    @Override
    public void startAd() {
        network.startMonitoring();
    }

    @Override
    public void notifyAdLoaded(@NonNull NativeBannerAd netAdInstance) {
        // Both parser and network are replaced on every load, so buildAdData and notifyShown rely
        // on notifyAdLoaded having run first.
        this.parser = new FacebookNativeJsonSerializer();
        this.network = new FacebookBannerAd(new MediatorExtraData(AdSdk.FACEBOOK, netAdInstance, AdFormat.NATIVE, netAdInstance.getPlacementId()));
        // The rules also read the ad object that the factory's loader digs out.
        ((FacebookBannerAd) network).adSdkHost.setAdNetworkSdk(AdSdk.FACEBOOK);
        loader = AdAdapterFactory.INSTANCE.createAdapter(createLoadTask(netAdInstance, ((FacebookBannerAd) network).adSdkHost, "FacebookAdapter"));
    }
}
