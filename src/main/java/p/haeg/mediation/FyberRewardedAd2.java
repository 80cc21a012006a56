/*
 * Wires monitoring for one AdSdk.FYBER rewarded ad rendered as MRAID. The constructor passes a
 * fixed spec with the network's activities and an audio-track tracker, loads the rewarded adapter
 * config, then starts loadAd with the MRAID JSON key. bindAd wraps the provider object in adUnit,
 * which onAdLoaded and destroy depend on. After load, the WebView found inside the loader's spot
 * is passed to adChecker; on display, the activity itself is dispatched as player data.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.Dispatchers;

public class FyberRewardedAd2 extends BaseAdAdapter {

    /**
     * Shared by every instance and filled once in the static block, before any constructor runs.
     */
    public static final List<String> ACTIVITY_NAMES = new ArrayList<>();

    public RewardedConfig5 adapter;

    static {
        ACTIVITY_NAMES.add("com.fyber.inneractive.sdk.activities.InneractiveInternalBrowserActivity");
        ACTIVITY_NAMES.add("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity");
        ACTIVITY_NAMES.add("com.fyber.inneractive.sdk.activities.InneractiveRichMediaVideoPlayerActivityCore");
        ACTIVITY_NAMES.add("com.fyber.inneractive.sdk.activities.InneractiveBaseActivity");
    }

    public FyberRewardedAd2(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams,
                new AdFeatureController(
                        new AdConfig5(
                                adNetworkParams.getEventBus(),
                                adNetworkParams.getScope(),
                                AdSdk.FYBER,
                                ACTIVITY_NAMES,
                                AdFormat.REWARDED,
                                adNetworkParams.getMediatorExtraData().getSdk(),
                                adNetworkParams.getMediatorExtraData().getPlacement(),
                                new AdEventTracker(
                                        new PlayerParams(AdSdk.FYBER, AdFormat.REWARDED, AdMarkupType2.MRAID, adNetworkParams.getScope(), AdObjectType.FYBER_REWARDED_MRAID_AUDIO_TRACK, Dispatchers.getDefault(), Dispatchers.getMain(), AdObjectType.FYBER_REWARDED_MRAID_AUDIO_TRACK.toString(), PlayerConfigOwner.AD, null))
                        )
                ), false);

        // Sets adapter so that onAdLoaded can later read its MD config, which it does without a
        // null check.
        loadRewardedAdapter();
        bindAd(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), AdFormatType.REWARDED_AD_MRAID, null);
    }


    @Override
    public void bindAd(Object adProviderObject, MediatorExtraData mediatorExtraData) {
        adUnit = new FyberRewardedAd(adProviderObject, getClassNames(), mediatorExtraData, (FyberAdLoader) getAdNetworkParams().getAdObject(), getEventDispatcher());
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        // A null activity sends no player event; otherwise the activity itself serves as the
        // player data.
        if (activity != null) {
            getEventDispatcher().publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity);
        }
    }

    @Override
    public void destroy() {
        // Delegates only to adUnit, without calling super, and assumes bindAd has already set it.
        adUnit.release();
    }

    @Override
    public void onAdLoaded(@Nullable Object adProviderObject) {
        super.onAdLoaded(adProviderObject);
        FyberAdLoader adLoader = (FyberAdLoader) getAdNetworkParams().getAdObject();

        // Without a loader or a loaded spot there is nothing to search, so no WebView is
        // inspected.
        if (adLoader == null || adLoader.getAdSpot() == null) {
            return;
        }

        // Search the loaded spot for its WebView and hand it to the checker
        ReflectionUtils.findObjectWithCallback(AdObjectType.FYBER_REWARDED_WEBVIEW, WebView.class, adLoader.getAdSpot(), adapter.getWebViewConfig().getActualMd(adUnit.getAdSdk(), AdFormat.REWARDED), view -> adChecker.attachWebView(view));

    }

    public final void loadRewardedAdapter() {
        adapter = (RewardedConfig5) AdConfigManager.getInstance().getAdapter(AdSdk.FYBER, AdFormat.REWARDED);
    }
}
