/*
 * Verifies IronSource rewarded ads. The constructor sets up a feature controller for IronSource's
 * activity names, loads the rewarded config from AdConfigManager and passes the ad view to
 * onAdReady. attachAd wraps the loaded ad in an IronSourceRewardedAd2 unit, and that unit's
 * container supplies the JSON that parseResult returns. A displayed activity triggers a WebView
 * script injection that uses the config's metadata.
 */
package p.haeg.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

public class IronSourceRewardedHandler2 extends BaseAdVerifier {

    public IronSourceConfig2 rewardedAd;

    public IronSourceRewardedHandler2(@NonNull AdNetworkParams params) {
        super(params, new AdFeatureController(new AdConfig5(params.getEventBus(), params.getScope(), AdSdk.IRONSOURCE, NetworkNameResolver.INSTANCE.getActivityNames(), AdFormat.REWARDED, params.getMediatorExtraData().getSdk(), params.getMediatorExtraData().getPlacement(), null)));
        // initAd runs before onAdReady so rewardedAd is available to the later display callback.
        initAd();
        onAdReady(params.getAdView(), params.getMediatorExtraData(), null);
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        if (activity != null) {
            showRewarded(activity);
        }
    }

    public final void showRewarded(Activity activity) {
        getWebViewLoader().scheduleLoad(new WebViewJsInjector(getParams().getScope(), AdObjectType.IRONSOURCE_REWARDED_WEBVIEW, activity, rewardedAd.getWebViewConfig().getJsonMD(), webViewMonitor, IronSourceRewardedHandler2.class, "onAdDisplayed", null));
    }

    @Nullable
    @Override
    public Object extractAd(@Nullable Object loadedAd) {
        return null;
    }

    @Override
    public void attachAd(Object loadedAd, MediatorExtraData mediatorExtraData) {
        try {
            networkAdapter = new IronSourceRewardedAd2(loadedAd, getClassNames(), mediatorExtraData, getEventBus(), (BaseAdData) getParams().getAdObject(), getParams().isLoaded());
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    @Override
    public void onAdPrepared(@Nullable Object ad) {
        notifyAdDisplayed(ad);
    }

    @Nullable
    @Override
    public JSONObject parseResult(@NonNull Object adaObject) {
        AdDataHolder adContainer = networkAdapter.getAdInfo();
        if (adContainer == null) return null;
        Object data = adContainer.getData();
        // The container data is cast to JSONObject, so any other non-null type raises
        // ClassCastException.
        return data != null ? (JSONObject) data : null;
    }

    @Override
    public VerificationStatus getVerificationStatus() {

        // Waits for diagnosis only when the mediating SDK is not IronSource and the feature
        // controller is disabled; every other case, including IronSource mediating itself, returns
        // DO_NOT_WAIT.
        if ((getParams().getMediatorExtraData().getSdk() != AdSdk.IRONSOURCE && !getAdInstance().hasAdAdapter())) {
            return VerificationStatus.WAIT_FOR_DIAGNOSING;
        }
        return VerificationStatus.DO_NOT_WAIT;
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        super.onAdLoaded(adObject);
        // Reports the ad as not verified with reason AD_VALIDATED_ON_DISPLAY, but only when an
        // adapter config exists, another SDK mediates, and the params say it is not loaded.
        if (getParams().getAdUnitConfig() != null && getParams().getMediatorExtraData().getSdk() != AdSdk.IRONSOURCE && !getParams().isLoaded()) {
            getParams().getAdUnitConfig().reportNotVerified(getParams().getMediatorExtraData().getAdObject(), AdFormat.REWARDED, AdSdk.IRONSOURCE, getParams().getMediatorExtraData().getPlacement(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getParams().getViewabilityTracker(), getParams().getListener());
        }
    }

    @Nullable
    @Override
    public Object findAdObject(@Nullable Object loadedAd, @Nullable String auctionID) {
        // Returns the loaded ad unchanged; the auction id is ignored.
        return loadedAd;
    }

    public final void initAd() {
        rewardedAd = (IronSourceConfig2) AdConfigManager.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.REWARDED);
    }
}
