/*
 * Wires monitoring for one AdSdk.APPLOVIN rewarded ad rendered from JSON data. The constructor
 * builds the ad spec statically, fetches the rewarded adapter config from AdConfigManager and
 * starts the base flow with onAdReady. On display, a JavaScript injector is queued for the ad's
 * web view, and the player view found by package prefix is dispatched as ON_AD_PLAYER_DATA_READY.
 * attachAd wraps the provider object once the response object is known, and parseResult later
 * reads JSON data from that wrapper.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class RewardedWithReward extends BaseAdVerifier {

    /**
     * Read by attachPlayerView, injectDisplayScript and onAdCompleted. The first two dereference
     * it without a null check, so the registry must return an adapter.
     */
    public AdSdkAdapter rewardedAdapter;
    /**
     * Created from the mediator SDK and used only by onAdCompleted.
     */
    public final AppLovinRewardedHelper playerConfig;

    public RewardedWithReward(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, createAdSpec(adNetworkParams));
        playerConfig = new AppLovinRewardedHelper(adNetworkParams.getMediatorExtraData().getSdk());
        loadRewardedAdapter();
        onAdReady(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null);
    }

    /**
     * Static because its result is passed to super(...), where instance members cannot yet be
     * used. The spec lists the fullscreen activities to watch and the media player chosen by
     * createMediaPlayer.
     */
    public static AdFeatureController createAdSpec(AdNetworkParams adNetworkParams) {
        AdFeatureController spec = new AdFeatureController(
                new AdConfig5(
                        adNetworkParams.getEventBus(),
                        adNetworkParams.getScope(),
                        AdSdk.APPLOVIN,
                        getPlayerActivityNames(),
                        AdFormat.REWARDED,
                        adNetworkParams.getMediatorExtraData().getSdk(),
                        adNetworkParams.getMediatorExtraData().getPlacement(),
                        createMediaPlayer(adNetworkParams)
                )
        );
        return spec;
    }

    /**
     * Builds a new list on each call, so callers may modify it.
     */
    public static List<String> getPlayerActivityNames() {
        List<String> activityNames = new ArrayList<>();
        activityNames.add("com.applovin.adview.AppLovinFullscreenActivity");
        activityNames.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        return activityNames;
    }

    /**
     * Queues the JS injection first, then searches the activity for a view whose package matches
     * the JSON player config. When no such view is found, no player event is sent.
     */
    public final void attachPlayerView(Activity activity) {
        injectDisplayScript(activity);

        View playerView = ViewFinder.findByPackagePrefix(activity,
                rewardedAdapter.getPlayerConfig(AdMarkupType2.JSON).getPlayerViewPackageKeys().toArray(new String[0]));
        if (playerView == null) {
            return;
        }

        getEventDispatcher().publish(AdEvent.ON_AD_PLAYER_DATA_READY, playerView);
    }

    @Nullable
    @Override
    public JSONObject parseResult(@NonNull Object ad) {
        if (networkAdapter == null) return null;
        AdDataHolder adContainer = networkAdapter.getAdInfo();
        if (adContainer == null) return null;
        Object adData = adContainer.getData();
        if (adData == null) return null;
        return (JSONObject) adData;
    }

    public final void injectDisplayScript(Object activity) {
        WebViewJsInjector jsInjector = new WebViewJsInjector(getAdNetworkParams().getScope(),
                AdObjectType.APPLOVIN_REWARDED_JSON_WEBVIEW,
                activity,
                rewardedAdapter.getWebViewConfig().getJsonMD(),
                webViewMonitor, RewardedWithReward.class,
                "onAdDisplayed", null);
        getWebViewLoader().scheduleLoad(jsInjector);
    }

    @Override
    public void onAdCompleted() {
        if (rewardedAdapter != null && rewardedAdapter.getRewardedDetails() != null) {
            playerConfig.dispatchByNetwork(rewardedAdapter.getRewardedDetails(), getAdNetworkParams().getMediatorExtraData());
        }
    }

    public final void loadRewardedAdapter() {
        rewardedAdapter = (AdSdkAdapter) AdConfigManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }

    /**
     * Versions that AppLovinAdHelper supports get an AdEventTracker on the audio-track placement;
     * others fall back to MuteVideoPlayer on the media-player placement.
     */
    public static AdRenderer createMediaPlayer(AdNetworkParams adNetworkParams) {
        if (AppLovinAdHelper.INSTANCE.isSupportedVersion(AppLovinAdapter.Companion.getVersion())) {
            return new AdEventTracker(createMediaConfig(adNetworkParams, AdObjectType.APPLOVIN_REWARDED_JSON_AUDIO_TRACK));
        } else {
            return new MuteVideoPlayer(createMediaConfig(adNetworkParams, AdObjectType.APPLOVIN_REWARDED_JSON_MEDIA_PLAYER));
        }
    }

    public static PlayerParams createMediaConfig(AdNetworkParams adNetworkParams, AdObjectType adPlacement) {
        PlayerParams config = new PlayerParams(AdSdk.APPLOVIN, AdFormat.REWARDED, AdMarkupType2.JSON, adNetworkParams.getScope(), adPlacement, Dispatchers.getDefault(), Dispatchers.getMain(), adPlacement.toString(), PlayerConfigOwner.AD, null);
        return config;
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        attachPlayerView(activity);
    }

    @Override
    public void attachAd(Object adProviderObject, MediatorExtraData mediatorExtraData) {
        // Without the response object no networkAdapter is created, so parseResult later returns
        // null.
        AdDataHolder adObject = getAdNetworkParams().getAdObject();
        if (adObject == null) {
            return;
        }
        networkAdapter = new AppLovinRewardedAd(adProviderObject, getClassNames(), mediatorExtraData, AdFormatType.REWARDED_AD_JSON, (AppLovinAdResponse) adObject, getEventDispatcher());
    }

    @Override
    public void onAdPrepared(@Nullable Object adProviderObject) {
        notifyAdDisplayed(adProviderObject);
    }

    @Nullable
    @Override
    public Object findAdObject(@Nullable Object adProviderObject, @Nullable String jsonPath) {
        // Returns the provider object unchanged and ignores the path. extractAd below always
        // returns null.
        return adProviderObject;
    }

    @Nullable
    @Override
    public Object extractAd(@Nullable Object adProviderObject) {
        return null;
    }
}
