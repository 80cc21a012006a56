/*
 * Sits between an Audience Network AdView and the app's AdListener, which the constructor takes
 * from the mediation params. loadAdObject supplies adListener for the ad to call; error, click and
 * impression events go straight to the app. A load of the held AdView first creates a verification
 * adapter under the "FacebookBanner" network name and hands it the ad object, and only then tells
 * the app. The start and stop hooks do nothing.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

public class AdViewBannerAdapter extends BaseAdHolder<AdView> {

    public final AdListener loadListener;

    public AdViewBannerAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        // The params listener must be a Facebook AdListener or this cast throws; a null listener
        // just leaves every event unforwarded.
        this.loadListener = (AdListener) mediationParams.getListener();
        resetState();
    }

    public final AdListener adListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            if (loadListener != null) {
                loadListener.onError(ad, adError);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // A load for any ad other than the one in adReference is dropped, and the app's
            // listener is not told of it either.
            if (ad != null && ad.equals(adReference.get())) {
                reset();
                AdapterBase2 mediation = AdAdapterFactory.INSTANCE.createAdapter(createRequest(adReference.get(), createAdInfo((AdView) adReference.get(), null, null), "FacebookBanner"));
                // With no adapter available the app is still told of the load, and nothing is sent
                // for verification.
                if (reportMissingMediation(mediation, AdFormat.BANNER)) {
                    if (loadListener != null) {
                        loadListener.onAdLoaded(ad);
                    }
                    return;
                }

                adNetworkHandler = mediation.getAdListener();

                // Pass the loaded ad on for verification.
                if (adNetworkHandler != null) {
                    // The handler receives the adapter's own ad object, not the Ad passed to this
                    // callback.
                    adNetworkHandler.onAdLoaded(mediation.getAdObject());
                }

                if (loadListener != null) {
                    loadListener.onAdLoaded(ad);
                }
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (loadListener != null) {
                loadListener.onAdClicked(ad);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (loadListener != null) {
                loadListener.onLoggingImpression(ad);
            }
        }
    };

    @Nullable
    @Override
    public Object loadAdObject() {
        return adListener;
    }

    @Override
    public void startInternal() {
    }

    @Override
    public void stopInternal() {
    }

    @NonNull
    public MediatorExtraData createAdInfo(AdView ad, String amazonPricePoint, Object thirdPartyWrapper) {
        // The AdView's placement ID serves as the ad unit ID; the other two arguments are unused.
        return new MediatorExtraData(AdSdk.FACEBOOK, ad, AdFormat.BANNER, ad.getPlacementId());
    }
}
