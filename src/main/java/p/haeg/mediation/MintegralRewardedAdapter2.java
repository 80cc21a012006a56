/*
 * Verifies a rewarded ad network's ads by wiring a shared verifier base to that network's player
 * config, its two player activity classes and a player state tracker. The constructor needs a set
 * order: the base is built from a static feature controller, then the rewarded config is fetched
 * into adPlayer, then onAdReady runs. After that, attachAd wraps each ad together with adPlayer.
 * When the player activity is shown, a JSON injector is queued for its WebView.
 */
package p.haeg.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class MintegralRewardedAdapter2 extends BaseAdVerifier {

    public MintegralRewardedConfig adPlayer;

    public MintegralRewardedAdapter2(@NonNull AdNetworkParams adNetworkParams) {
        // createPlayerConfig is static because no instance method can run before the super
        // constructor returns.
        super(adNetworkParams, createPlayerConfig(adNetworkParams));
        initRewardedPlayer();
        // adPlayer is already filled here, so later calls such as attachAd and
        // onAdActivityDisplayed read the fetched config.
        onAdReady(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null);
    }

    @Override
    @Nullable
    public JSONObject parseResult(@NonNull Object result) {
        // The result argument is ignored; the data comes from the wrapped network adapter and is
        // cast, so any non-JSONObject data throws ClassCastException.
        Object data = networkAdapter.getAdInfo().getData();
        return data != null ? (JSONObject) data : null;
    }

    @Nullable
    @Override
    public Object extractAd(@Nullable Object ad) {
        // Ignores its argument and always returns the ad object carried in the mediator extra
        // data.
        return getAdNetworkParams().getMediatorExtraData().getAdObject();
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        // A null activity still reaches the base class but skips the event and the script
        // injection.
        if (activity == null) {
            return;
        }
        getEventDispatcher().publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity);
        getWebViewLoader().scheduleLoad(new WebViewJsInjector(getAdNetworkParams().getScope(), AdObjectType.MINTEGRAL_REWARDED_JSON_WEBVIEW, activity, adPlayer.getWebViewDetails().getJsonMD(), webViewMonitor, MintegralRewardedAdapter2.class, "onAdDisplayed", null));

    }

    public final void initRewardedPlayer() {
        adPlayer = (MintegralRewardedConfig) AdConfigManager.getInstance().getAdapter(AdSdk.MINTEGRAL, AdFormat.REWARDED);
    }

    public static AdFeatureController createPlayerConfig(AdNetworkParams adNetworkParams) {
        // The two class names cover the reward video activity under both the older and newer
        // player packages.
        AdConfig5 adConfig = new AdConfig5(adNetworkParams.getEventBus(), adNetworkParams.getScope(), AdSdk.MINTEGRAL, NetworkUtils.toStringList(new String[]{"com.mbridge.msdk.reward.player.MBRewardVideoActivity", "com.mbridge.msdk.newreward.player.MBRewardVideoActivity"}), AdFormat.REWARDED,
                adNetworkParams.getMediatorExtraData().getMediatorSdk(), adNetworkParams.getMediatorExtraData().getPlacement(), createMintegralAdapter(adNetworkParams));
        return new AdFeatureController(adConfig);
    }

    public static AdRenderer createMintegralAdapter(AdNetworkParams adNetworkParams) {
        PlayerParams playerParams = new PlayerParams(AdSdk.MINTEGRAL, AdFormat.REWARDED, AdMarkupType2.JSON, adNetworkParams.getScope(),
                AdObjectType.MINTEGRAL_REWARDED_PLAYER, Dispatchers.getDefault(), Dispatchers.getMain(), AdObjectType.MINTEGRAL_REWARDED_PLAYER.toString(), PlayerConfigOwner.AD, null);
        return new PlayerStateTracker(playerParams);
    }

    @Override
    public void attachAd(Object ad, MediatorExtraData mediatorExtraData) {
        // Each call replaces networkAdapter, so parseResult reads from the most recently attached
        // ad.
        this.networkAdapter = new MintegralRewardedAd2(ad, getClassNames(), mediatorExtraData, adPlayer, getEventDispatcher());
    }

    @Override
    @Nullable
    public Object findAdObject(@Nullable Object adView, @Nullable String classSimpleName) {
        return adView;
    }

    @Override
    public void onAdPrepared(@Nullable Object ad) {
        notifyAdDisplayed(ad);
    }
}
