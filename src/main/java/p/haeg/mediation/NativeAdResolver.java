/*
 * Maps a mediator, and the concrete native ad object it produced, to an AdIntegrationType. That
 * type is stored in the params as extras, the format is set to NATIVE, and AdFactory builds the ad
 * instance from the params.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public class NativeAdResolver {

    @Nullable
    public static AdInstance resolveNativeAd(@NonNull MediationParams params) throws AdIntegrationException {
        AdIntegrationType type = null;
        switch (params.getAdSdk()) {
            case GAM:
                // For GAM and AdMob, an object that is neither NativeAd nor NativeCustomFormatAd
                // leaves type null, and that null is still stored and passed on.
                if (params.getAdObject() instanceof NativeAd) {
                    type = AdIntegrationType.GAM_NATIVEAD;
                } else if (params.getAdObject() instanceof NativeCustomFormatAd) {
                    type = AdIntegrationType.GAM_NATIVE_CUSTOM_AD;
                }
                break;
            case PREBID:
                // A Prebid ad arriving as a Google NativeAd is handled as a GAM native ad;
                // anything else gets Prebid's own native type.
                if (params.getAdObject() instanceof NativeAd) {
                    type = AdIntegrationType.GAM_NATIVEAD;
                } else {
                    type = AdIntegrationType.PREBID_NATIVE;
                }
                break;
            case VUNGLE:
                type = AdIntegrationType.VUNGLE_NATIVE;
                break;
            case APPLOVIN:
            // AppLovin and MAX share one integration type.
            case MAX:
                type = AdIntegrationType.MAX_NATIVE_AD;
                break;
            case ADMOB:
                if (params.getAdObject() instanceof NativeAd) {
                    type = AdIntegrationType.ADMOB_NATIVEAD;
                } else if (params.getAdObject() instanceof NativeCustomFormatAd) {
                    type = AdIntegrationType.ADMOB_NATIVE_CUSTOM_AD;
                }
                break;
            case FACEBOOK:
                // Facebook native banner and full native ads map to separate types; any other
                // Facebook object leaves type null.
                if (params.getAdObject() instanceof NativeBannerAd) {
                    type = AdIntegrationType.FACEBOOK_NATIVE_BANNER_AD;
                } else if (params.getAdObject() instanceof com.facebook.ads.NativeAd) {
                    type = AdIntegrationType.FACEBOOK_NATIVEAD;
                }
                break;
            case INMOBI:
                type = AdIntegrationType.INMOBI_NATIVE;
                break;
            case MINTEGRAL:
                type = AdIntegrationType.MINTEGRAL_NATIVEAD;
                break;
            case PANGLE:
                type = AdIntegrationType.PANGLE_NATIVE;
                break;
            case MYTARGET:
                type = AdIntegrationType.MYTARGET_NATIVE;
                break;
            default:
                // Mediators not listed here throw AdIntegrationException before params is touched.
                throw new AdIntegrationException("Do not support: " + params.getAdSdk() + " NativeAd format");
        }


        // params is changed in place, so the caller's object carries the chosen type and the
        // NATIVE format afterwards.
        params.setIntegrationType(type);
        params.setAdFormat(AdFormat.NATIVE);
        return AdFactory.createAd(params);
    }
}
