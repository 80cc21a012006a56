/*
 * Verifies IronSource interstitial ads. Construction builds a feature controller over the
 * network's known activity names, loads the IronSource interstitial config and signals readiness.
 * When the ad activity appears, a JavaScript injection is scheduled against that activity. When
 * the ad is displayed, this network's key is removed from the global extras and from a
 * demand-source map found by reflection, and a load-while-show field is reset. Results come from
 * the data holder of the adapter built in attachAd.
 */
package p.haeg.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.ironsource.mediationsdk.AbstractAdapter;
import com.ironsource.mediationsdk.LoadWhileShowSupportState;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;

/**
 * An implementation of {@link BaseAdVerifier} class for verifying Iron Source ads.
 */
public class IronSourceInterstitialAd extends BaseAdVerifier {

    /**
     * This is null whenever the manager returns no config, and sendDisplayedEvent then does
     * nothing.
     */
    public IronSourceConfig interstitialAd;

    public IronSourceInterstitialAd(@NonNull AdNetworkParams networkParams) {
        super(networkParams, createFeatureController(networkParams));
        loadInterstitialAd();
        onAdReady(networkParams.getAdView(), networkParams.getMediatorExtraData(), null);
    }

    public static AdFeatureController createFeatureController(AdNetworkParams networkParams) {
        return new AdFeatureController(new AdConfig5(
                networkParams.getEventBus(),
                networkParams.getScope(),
                AdSdk.IRONSOURCE,
                NetworkNameResolver.INSTANCE.getActivityNames(),
                AdFormat.INTERSTITIAL,
                networkParams.getMediatorExtraData().getMediationSdk(),
                networkParams.getMediatorExtraData().getAdUnitId(),
                null
        ));
    }
    @Override
    @Nullable
    public JSONObject parseResult(@NonNull Object ad) {
        AdDataHolder adDataHolder = networkAdapter.getAdInfo();
        if (adDataHolder == null) {
            return null;
        }
        Object data = adDataHolder.getData();
        return data != null ? (JSONObject) data : null;
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        sendDisplayedEvent(activity);
    }

    public final void sendDisplayedEvent(Object activity) {
        // Either guard skips the injection: there is no activity to inject into, or no config to
        // supply the web view metadata.
        if (activity == null) return;

        if (interstitialAd == null) return;

        getWebViewLoader().scheduleLoad(new WebViewJsInjector(
                getNetworkParams().getScope(),
                AdObjectType.IRONSOURCE_INTERSTITIAL_JSON_WEBVIEW,
                activity,
                interstitialAd.getWebViewConfig().getJsonMD(),
                webViewMonitor,
                IronSourceInterstitialAd.class,
                "onAdDisplayed",
                null
        ));
    }

    @Override
    public void onAdDisplayed() {
        super.onAdDisplayed();
        AdapterBase2.Companion companion = AdapterBase2.Companion;
        if (companion.getGlobalExtras() != null) {
            // The key joins the literal prefix and the network id, so network id 7 gives
            // "IronSource_7". The same key is removed from the demand-source map below.
            companion.getGlobalExtras().remove("IronSource_" + getNetworkParams().getMediatorExtraData().getNetworkId());
        }
        // Searches the current activity for an object named IronSource, and the removal and field
        // reset below run only if such an object is found.
        ReflectionResult reflectionResult = ReflectionUtils.findObjectByName(CurrentActivityHolder.INSTANCE.getCurrentActivity(), "IronSource", 4);
        if (reflectionResult != null && reflectionResult.getObject() != null) {
            // Looks up the map field mDemandSourceToISAd on the found object or on its
            // superclasses.
            Map<?, ?> demandSourceMap = ReflectionHelper.findFieldValueInAncestors(reflectionResult.getObject(), "mDemandSourceToISAd", 0, Map.class);
            if (demandSourceMap != null) {
                demandSourceMap.remove("IronSource_" + getNetworkParams().getMediatorExtraData().getNetworkId());
            }
            try {
                // The field is declared on AbstractAdapter and is set to NONE on the found object.
                // A missing field or denied access is only logged, and the steps above it stay
                // done.
                Field mBannerLoadWhileShowSupportState = AbstractAdapter.class.getDeclaredField("mBannerLoadWhileShowSupportState");
                mBannerLoadWhileShowSupportState.setAccessible(true);
                mBannerLoadWhileShowSupportState.set(reflectionResult.getObject(),
                        LoadWhileShowSupportState.NONE);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Logger2.logException(e);
            }
        }

    }

    public final void loadInterstitialAd() {
        this.interstitialAd = (IronSourceConfig) AdConfigManager.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL);
    }

    @Override
    public void attachAd(Object baseAd, MediatorExtraData mediatorExtraData) {
        try {
            // A constructor failure is only logged, and networkAdapter keeps its previous value.
            networkAdapter = new IronSourceAdAdapter(baseAd, getClassNames(), mediatorExtraData,
                    (BaseAdData) getNetworkParams().getAdObject(), getEventDispatcher(), getNetworkParams().isLoaded());
        } catch (Exception error) {
            Logger2.logException(error);
        }
    }

    @Nullable
    @Override
    public Object extractAd(@Nullable Object ad) {
        // Returns null, so nothing is extracted from the displayed ad here.
        return null;
    }

    @Nullable
    @Override
    public Object findAdObject(@Nullable Object ad, @Nullable String data) {
        AdDataHolder dataHolder = getNetworkParams().getAdObject();
        return dataHolder != null ? dataHolder.getData() : null;
    }

    @Override
    public void onAdPrepared(@Nullable Object ad) {
        // Preparing the ad is reported as displaying it.
        notifyAdDisplayed(ad);
    }
}
