/*
 * Adapts a rewarded ad from the AdSdk.APPLOVIN network to the shared adapter base. The constructor
 * builds the ad data, which includes the two fullscreen activity names and a player picked by SDK
 * version, then fetches the mediator config and starts loading at once. onAdPrepared keeps the ad
 * object weakly in displayRef. When an ad activity is displayed, attachPlayerView looks for the
 * player view in that activity and posts web view injection for both the activity and the prepared
 * object. onAdDisplayed then drops the reference.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import kotlinx.coroutines.Dispatchers;

public class RewardedDefault extends BaseAdAdapter {

    /**
     * Built from the SDK value of the mediator extra data; reportAdState is the only user in this
     * class.
     */
    public final AppLovinRewardedHelper reporter;
    public AdSdkAdapter mediator;
    /**
     * Weak so the prepared ad object is not kept alive here; it is non-null only from onAdPrepared
     * until onAdDisplayed.
     */
    public WeakReference<Object> displayRef;

    public RewardedDefault(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, createAdData(adNetworkParams), false);
        reporter = new AppLovinRewardedHelper(adNetworkParams.getMediatorExtraData().getSdk());
        // mediator is assigned before loadAd because attachPlayerView, registerWebViewEvents and
        // reportAdState dereference it with no null check.
        initMediator();
        bindAd(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null, null);
    }

    /**
     * Static because it runs inside the super(...) call, before any field of this instance is
     * assigned.
     */
    public static AdFeatureController createAdData(AdNetworkParams adNetworkParams) {
        return new AdFeatureController(new AdConfig5(adNetworkParams.getEventBus(), adNetworkParams.getScope(), AdSdk.APPLOVIN,
                getActivityClasses(), AdFormat.REWARDED, adNetworkParams.getMediatorExtraData().getSdk(),
                adNetworkParams.getMediatorExtraData().getPlacement(), createPlayer(adNetworkParams)));
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        adUnit.onAdLoaded(ad);

        // The ad unit config, only when present, is told at load time that the ad is not verified,
        // with reason AD_VALIDATED_ON_DISPLAY; with no config this step is skipped.
        if (getNetworkParams().getAdUnitConfig() != null) {
            getNetworkParams().getAdUnitConfig().reportNotVerified(
                    getNetworkParams().getMediatorExtraData().getAdObject(),
                    AdFormat.REWARDED,
                    AdSdk.APPLOVIN,
                    getNetworkParams().getMediatorExtraData().getPlacement(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getNetworkParams().getViewabilityTracker(),
                    getNetworkParams().getListener()
            );
        }
    }

    @Override
    public void onAdCompleted() {
        reporter.dispatchByNetwork(mediator.getRewardedDetails(), getNetworkParams().getMediatorExtraData());
    }

    @Override
    public void destroy() {
        initMediator();
    }

    // Picks the audio-track based player when the AppLovin SDK supports it, the media player otherwise
    public static AdRenderer createPlayer(AdNetworkParams adNetworkParams) {
        // The SDK version is read from AppLovinAdapter, not from the params passed in.
        var sdk = AppLovinAdapter.Companion.getVersion();
        return AppLovinAdHelper.INSTANCE.isSupportedVersion(sdk) ?
                new AdEventTracker(createPlayerConfig(adNetworkParams, AdObjectType.APPLOVIN_REWARDED_MRAID_AUDIO_TRACK)) :
                new MuteVideoPlayer(createPlayerConfig(adNetworkParams, AdObjectType.APPLOVIN_REWARDED_MRAID_MEDIA_PLAYER));
    }

    /**
     * Both player variants share every field except the object type, which is passed both as the
     * enum and in its toString form.
     */
    public static PlayerParams createPlayerConfig(AdNetworkParams adNetworkParams, AdObjectType adObjectType) {
        return new PlayerParams(AdSdk.APPLOVIN, AdFormat.REWARDED, AdMarkupType2.MRAID,
                adNetworkParams.getScope(),
                adObjectType, Dispatchers.getDefault(), Dispatchers.getMain(),
                adObjectType.toString(), PlayerConfigOwner.AD, null);
    }

    public final void initMediator() {
        mediator = (AdSdkAdapter) AdConfigManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }

    /**
     * Returns a new list on each call, holding the two fullscreen activity class names that are
     * handed to AdConfig5.
     */
    public static List<String> getActivityClasses() {
        List<String> activityClasses = new ArrayList<>();
        activityClasses.add("com.applovin.adview.AppLovinFullscreenActivity");
        activityClasses.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        return activityClasses;
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        attachPlayerView(activity);
    }

    public final void attachPlayerView(Activity activity) {
        // Injection is posted for the activity first; the player view is then searched by the
        // package prefixes of the mediator's MRAID player config, and the data-ready event is sent
        // only if a view is found.
        registerWebViewEvents(activity);
        View playerView = ViewFinder.findByPackagePrefix(activity, mediator.getPlayerConfig(AdMarkupType2.MRAID)
                .getPlayerViewPackageKeys().toArray(new String[0]));
        if (playerView != null) {
            getEventDispatcher().publish(AdEvent.ON_AD_PLAYER_DATA_READY, playerView);
        }

        // If an ad was prepared but not yet displayed, its still-reachable object gets injection
        // too, so both the activity and the ad object are covered.
        if (displayRef != null) {
            Object displayView = displayRef.get();
            if (displayView != null) {
                registerWebViewEvents(displayView);
            }
        }
    }

    public final void registerWebViewEvents(Object view) {
        // The posted injector carries the scope, the webview object type, the target view and the
        // getActualMd value for the ad unit's network SDK; whenever it finds a web view, the
        // callback passes it to adChecker and returns Unit for the Kotlin lambda.
        getWebViewLoader().scheduleLoad(new WebViewJsInjector(getNetworkParams().getScope(), AdObjectType.APPLOVIN_REWARDED_WEBVIEW, view,
                mediator.getWebViewConfig().getActualMd(adUnit.getAdSdk(), AdFormat.REWARDED), adChecker, RewardedDefault.class, "onAdDisplayed", webView -> {
            adChecker.attachWebView(webView);
            return Unit.INSTANCE;
        }));
    }

    @Override
    public void bindAd(Object ad, MediatorExtraData mediatorExtraData) {
        // With no ad object on the params nothing is bound and adUnit keeps its previous value;
        // the holder is cast to AppLovinAdResponse, so any other holder type throws
        // ClassCastException.
        AdDataHolder adDataHolder = getNetworkParams().getAdObject();
        if (adDataHolder == null) return;
        adUnit = new AppLovinRewardedAd(ad, getClassNames(), mediatorExtraData, null,
                (AppLovinAdResponse) adDataHolder, getEventDispatcher());
    }


    @Override
    public void onAdPrepared(@Nullable Object ad) {
        displayRef = new WeakReference<>(ad);
        super.onAdPrepared(ad);
    }

    @Override
    public void onAdDisplayed() {
        super.onAdDisplayed();
        // The check covers onAdDisplayed arriving without an earlier onAdPrepared.
        if (displayRef != null) {
            displayRef.clear();
            displayRef = null;
        }
    }
}
