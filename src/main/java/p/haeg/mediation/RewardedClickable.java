/*
 * Adapts a rewarded ad for inspection: it builds a player adapter when constructed and attaches to
 * the ad's player view once an activity is available. The static helpers assemble an
 * AdFeatureController whose renderer depends on the SDK version. A supported version gets an
 * AdEventTracker on the audio-track object type, and any other version a MuteVideoPlayer on the
 * media-player type. The constructor looks up the rewarded adapter from AdConfigManager before
 * calling onAdReady. attachPlayerView, reached from onAdActivityDisplayed or onAdPrepared, publishes any
 * player view it finds and then starts a JS injector.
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
import java.util.Objects;

import kotlinx.coroutines.Dispatchers;

public class RewardedClickable extends AbstractAdSession {

    public final AppLovinRewardedHelper vastPlayer;
    public AdSdkAdapter rewardedAd;

    public static AdFeatureController createPlayerAdapter(AdNetworkParams networkParams) {
        // Built inside the super(...) argument list, so it can use only networkParams and static
        // helpers, not instance fields.
        AdConfig5 playerAdapter = new AdConfig5(networkParams.getEventBus(), networkParams.getScope(), AdSdk.APPLOVIN, getPackageKeys(), AdFormat.REWARDED, networkParams.getMediatorExtraData().getSdk(),  networkParams.getMediatorExtraData().getPlacement(), createVastPlayer(networkParams));

        return new AdFeatureController(playerAdapter);
    }

    /**
     * Activity class names handed to the player adapter. A new list is built on every call.
     */
    public static List<String> getPackageKeys() {
        List<String> keys = new ArrayList<>();
        keys.add("com.applovin.adview.AppLovinFullscreenActivity");
        keys.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        return keys;
    }

    public RewardedClickable(@NonNull AdNetworkParams networkParams) {
        super(networkParams, createPlayerAdapter(networkParams));

        vastPlayer = new AppLovinRewardedHelper(networkParams.getMediatorExtraData().getSdk());
        // Must run before onAdReady below, because attachPlayerView and showAd both read
        // rewardedAd.
        initAdWrapper();
        onAdReady(networkParams.getAdView(), networkParams.getMediatorExtraData(), null);
    }

    public static AdRenderer createVastPlayer(AdNetworkParams networkParams) {
        boolean isPubShouldMuteBySystem = AppLovinAdHelper.INSTANCE.isSupportedVersion(AppLovinAdapter.Companion.getVersion());

        if (isPubShouldMuteBySystem) {
            PlayerParams config = createPlayerConfig(networkParams, AdObjectType.APPLOVIN_REWARDED_VAST_AUDIO_TRACK);
            return new AdEventTracker(config);
        }

        PlayerParams config = createPlayerConfig(networkParams, AdObjectType.APPLOVIN_REWARDED_VAST_MEDIA_PLAYER);
        return new MuteVideoPlayer(config);
    }

    @Override
    public void onAdCompleted() {
        vastPlayer.dispatchByNetwork(rewardedAd.getRewardedDetails(), getNetworkParams().getMediatorExtraData());
    }

    public final void initAdWrapper() {
        rewardedAd = (AdSdkAdapter) AdConfigManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        attachPlayerView(activity);
    }

    public static PlayerParams createPlayerConfig(AdNetworkParams networkParams, AdObjectType adObjectType) {
        return new PlayerParams(
                AdSdk.APPLOVIN,
                AdFormat.REWARDED,
                AdMarkupType2.VAST,
                networkParams.getScope(),
                adObjectType,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                adObjectType.toString(),
                PlayerConfigOwner.AD,
                null
        );
    }

    @Override
    public void onAdProviderReady(Object ad, MediatorExtraData extraData) {
        List<String> keys = getClassNames();
        AdFormatType adFormatType = AdFormatType.REWARDED_AD_VAST;
        AdDataHolder adObject = getNetworkParams().getAdObject();
        Objects.requireNonNull(adObject);
        // The cast expects the ad object from networkParams to be an AppLovinAdResponse. If that
        // object is absent, requireNonNull throws a NullPointerException before the cast.
        AppLovinAdResponse appLovinAdResponse = (AppLovinAdResponse) adObject;
        EventBus eventBus = getEventBus();
        adNetworkHandler = new AppLovinRewardedAd(ad, keys, extraData, adFormatType, appLovinAdResponse, eventBus);
    }

    @Override
    public void onAdPrepared(@Nullable Object activity) {
        // The argument is cast to Activity. A null passes through, and attachPlayerView then
        // returns early.
        // The MAX holder hands its ad here when it shows: the base class finds the ad's activity.
        if (activity != null && !(activity instanceof Activity)) {
            super.onAdPrepared(activity);
            return;
        }
        attachPlayerView((Activity) activity);
    }

    public final void attachPlayerView(Activity ad) {
        if (ad == null) return;
        // Searches the activity's views for one whose class matches a package prefix from the VAST
        // player config. No event is published if nothing matches.
        View playerView = ViewFinder.findByPackagePrefix(ad, rewardedAd.getPlayerConfig(AdMarkupType2.VAST).getPlayerViewPackageKeys().toArray(new String[0]));
        if (playerView != null) {
            getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, playerView);
        }

        // Runs even when no player view was found, and passes the config's getVastMD value as an
        // int.
        getWebViewLoader().scheduleLoad(new WebViewJsInjector(getNetworkParams().getScope(), AdObjectType.APPLOVIN_REWARDED_VAST_WEBVIEW, ad, rewardedAd.webViewPlayerConfig.getVastMD().intValue(), verificationController, RewardedClickable.class, "onAdDisplayed", null));
    }
}
