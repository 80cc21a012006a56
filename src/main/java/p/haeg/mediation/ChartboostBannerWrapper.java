package p.haeg.mediation;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;

/**
 * A wrapper class for managing Chartboost banner ads.
 */
public class ChartboostBannerWrapper extends BaseAdAdapter {

    public final WeakReference<Object> adRef;

    public BannerAdapter adapter;

    /**
     * Constructor for ChartboostBannerWrapper.
     *
     * @param adParams The parameters required for an ad network.
     *
     * The constructor keeps a weak reference to the ad view,
     * initializes the adapter, and then sets up the ad handler
     */
    public ChartboostBannerWrapper(@NonNull AdNetworkParams adParams) {
        super(adParams, buildRequest(adParams), false, false);
        adRef = new WeakReference<>((adParams.getAdView()));
        initAdapter();
        bindAd(adParams.getAdView(), adParams.getMediatorExtraData(), null, new AdCallbackConfig());
    }

    public static AdFeatureController buildRequest(AdNetworkParams adParams) {
        return new AdFeatureController(new AdConfig5(adParams.getEventBus(),
                adParams.getScope(),
                AdSdk.CHARTBOOST,
                Collections.emptyList(),
                AdFormat.BANNER,
                adParams.getMediatorExtraData().getMediatorSdk(),
                adParams.getMediatorExtraData().getPlacementId(),
                null));
    }

    public final void reportDisplayed(Object adObject) {
        WebViewJsInjector webViewJsInjector = new WebViewJsInjector(getAdNetworkParams().getScope(),
                AdObjectType.CHARTBOOST_BANNER_WEBVIEW,
                adObject,
                adapter.getWebView().getActualMd(adUnit.getAdSdk(), AdFormat.BANNER),
                adChecker,
                ChartboostBannerWrapper.class,
                "onAdDisplayed",
                null
        );
        getWebViewLoader().scheduleLoad(webViewJsInjector);
    }

    /**
     * Method triggered once ad is loaded.
     *
     * @param adObject The loaded ad object.
     */
    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
    }

    public final void initAdapter() {
        adapter = (BannerAdapter) AdConfigManager.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.BANNER);
    }

    /**
     * Re-resolves the adapter based on sdk and ad type.
     */
    @Override
    public void reset() {
        initAdapter();
    }

    /**
     * Creates the ad data from the loaded ad object, its extra data and the adapter.
     *
     * @param adObject The loaded ad object.
     * @param mediatorExtraData The mediator extra data associated with the ad.
     */
    @Override
    public void bindAd(Object adObject, @NonNull MediatorExtraData mediatorExtraData) {
        adUnit = new BannerVerifier(adObject, mediatorExtraData, adapter);
    }

    /**
     * Method triggered once ad is shown
     * Falls back to the referenced ad object if none is given
     *
     * @param adObject The existing ad object or null
     */
    @Override
    public void onAdPrepared(Object adObject) {
        super.onAdPrepared(adObject);
        Object adObjectToUse = adObject == null ? adRef.get() : adObject;
        reportDisplayed(adObjectToUse);
    }

    /**
     * Override method for cleaning up the reference to the ad object.
     */
    @Override
    public void onAdDisplayed() {
        super.onAdDisplayed();
        Reference adRef = this.adRef;
        if (adRef != null) {
            adRef.clear();
        }
    }
}
