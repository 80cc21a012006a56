/*
 * Verifies an interstitial served through AppLovin, whose ad data comes as JSON. The constructor
 * builds the verifier request from the SDK's fullscreen activity names and a JSON event tracker,
 * loads the interstitial helper, and hands the ad view to onAdReady straight away. When the ad
 * object arrives it is held weakly in contentRef and shown. When an activity is shown, web
 * monitoring starts on both the activity and that content, and any player view found is published
 * on the event bus.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class InterstitialAdController extends BaseAdVerifier {

    /**
     * Weak, so the ad content can be collected; read in notifyDisplayed and cleared in destroy.
     */
    public WeakReference<Object> contentRef;
    public InterstitialAdapterConfig interstitialHelper;
    public final AdapterCleaner playerConfig;

    public InterstitialAdController(@NonNull AdNetworkParams params) {
        super(params, createRequest(params));
        // Built for the SDK named in the mediator data; applyPlayerConfig passes the helper's
        // adapter details through it.
        this.playerConfig = new AdapterCleaner(params.getMediatorExtraData().getSdk());
        initInterstitial();
        // Runs after initInterstitial, so interstitialHelper is already set for anything onAdReady
        // starts.
        onAdReady(params.getAdView(), params.getMediatorExtraData(), null);
    }

    public static AdFeatureController createRequest(AdNetworkParams params) {
        return new AdFeatureController(new AdConfig5(params.getEventBus(), params.getScope(), AdSdk.APPLOVIN, getPlayerActivities(), AdFormat.INTERSTITIAL, params.getMediatorExtraData().getSdk(), params.getMediatorExtraData().getPlacement(), createDataLoader(params)));
    }

    public static AdRenderer createDataLoader(AdNetworkParams params) {
        return new AdEventTracker(new PlayerParams(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL, AdMarkupType2.JSON, params.getScope(), AdObjectType.APPLOVIN_INTERSTITIAL_JSON_AUDIO_TRACK, Dispatchers.getDefault(), Dispatchers.getMain(), AdObjectType.APPLOVIN_INTERSTITIAL_JSON_AUDIO_TRACK.toString(), PlayerConfigOwner.AD, null));
    }

    /**
     * Activity class names given to the verifier config; a new list is built on each call.
     */
    public static List<String> getPlayerActivities() {
        List<String> list = new ArrayList<>();
        list.add("com.applovin.adview.AppLovinFullscreenActivity");
        list.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        return list;
    }

    @Nullable
    @Override
    public JSONObject parseResult(@NonNull Object resultObject) {
        // resultObject is ignored. The adapter's data is returned cast to JSONObject, or null when
        // there is no info or no data; data of another type throws ClassCastException.
        AdDataHolder adInfo = networkAdapter.getAdInfo();
        if (adInfo != null) {
            Object jsonObject = adInfo.getData();
            if (jsonObject != null) {
                return (JSONObject) jsonObject;
            }
        }
        return null;
    }

    @Override
    public void onAdCompleted() {
        playerConfig.routeDetails(interstitialHelper.getAdapterDetails(), getParams().getMediatorExtraData());
    }

    public final void initInterstitial() {
        this.interstitialHelper = (InterstitialAdapterConfig) AdConfigManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
    }

    public final void notifyDisplayed(Activity activity) {
        if (activity != null) {
            logWebEvent(activity, "onAdDisplayed");
            // Searches the activity for a view whose class matches one of the player package
            // prefixes in the JSON player config; the event is published only when one is found.
            View playerView = ViewFinder.findByPackagePrefix(activity, interstitialHelper.getPlayerConfig(AdMarkupType2.JSON, PlayerConfigOwner.AD).getPlayerViewPackageKeys().toArray(new String[]{}));
            if (playerView != null) {
                getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, playerView);
            }
            // Read once into a local, so the null check and get() use the same reference even if
            // destroy clears the field in between.
            WeakReference<Object> ref = contentRef;
            if (ref != null) {
                Object content = ref.get();
                if (content != null) {
                    logWebEvent(content, "onAdDisplayed");
                }
            }
        }
    }

    public final void logWebEvent(Object adObject, String method) {
        // Each call dispatches a new injector for the given object and method name, using the JSON
        // config's jsonMD value.
        getWebViewLoader().scheduleLoad(new WebViewJsInjector(getParams().getScope(), AdObjectType.APPLOVIN_INTERSTITIAL_JSON_WEBVIEW, adObject, interstitialHelper.getWebViewConfig().getJsonMD(), webViewMonitor, InterstitialAdController.class, method, null));
    }

    @Nullable
    @Override
    public Object extractAd(@Nullable Object adObject) {
        // Always null for this format.
        return null;
    }

    @Nullable
    @Override
    public Object findAdObject(@Nullable Object adObject, @Nullable String className) {
        // Starts web monitoring on the loaded object and returns it unchanged.
        logWebEvent(adObject, "onAdLoadedExcludeData");
        return adObject;
    }

    @Override
    public void onAdPrepared(@Nullable Object adObject) {
        // The previous content reference is replaced, not cleared, before the new ad is shown.
        contentRef = new WeakReference<>(adObject);
        showAd(adObject);
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        notifyDisplayed(activity);
    }

    @Override
    public void attachAd(Object appLovinAdObject, MediatorExtraData adInfo) {
        AdDataHolder adInfo1 = getParams().getAdObject();
        // Without an ad object no adapter is created. The cast expects an AppLovinAdResponse and
        // throws otherwise.
        if (adInfo1 == null) return;

        AppLovinAdResponse adResponse = (AppLovinAdResponse) adInfo1;
        this.networkAdapter = new AppLovinAdAdapter(appLovinAdObject, getClassNames(), adInfo, AdFormatType.INTERSTITIAL_AD_JSON, adResponse, getEventBus());
    }

    @Override
    public void onAdDisplayed() {
        super.onAdDisplayed();
        // Runs after the base teardown; the reference is cleared and nulled so notifyDisplayed
        // skips the content afterwards.
        if (contentRef != null) {
            contentRef.clear();
            contentRef = null;
        }
    }


}
