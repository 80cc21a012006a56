/*
 * Monitors a Vungle banner. The constructor builds a feature controller with no activity names and
 * no renderer, loads the Vungle banner config, and binds the ad view through bindAd, which wraps
 * it in a BannerSession. When an ad loads and both Vungle banner classes are present, the banner's
 * WebView is attached to adChecker. It is found directly in the view tree or, failing that, by an
 * async reflective search using the config's wv md value. reset reloads the config.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.vungle.ads.BannerAd;
import com.vungle.ads.BannerView;

import java.util.Collections;

public class VungleBannerAd extends BaseAdAdapter {

  public BannerController bannerController;

  public VungleBannerAd(@NonNull AdNetworkParams adNetworkParams) {
    super(
        adNetworkParams,
        new AdFeatureController(
            new AdConfig5(
                adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.VUNGLE,
                Collections.emptyList(),
                AdFormat.BANNER,
                adNetworkParams.getMediatorExtraData().getMediatorSdk(),
                adNetworkParams.getMediatorExtraData().getAdUnitId(),
                null)),
        true);
    // Loaded before bindAd so that bannerController is set when onAdLoaded later reads it.
    loadBannerController();
    bindAd(
        adNetworkParams.getAdView(),
        adNetworkParams.getMediatorExtraData(),
        null,
        new ParamsEnricher());
  }

  @Override
  public void bindAd(Object adObject, MediatorExtraData mediatorExtraData) {
    adUnit =
        new BannerSession(
            adObject,
            null,
            mediatorExtraData,
            AdFormat.BANNER,
            new VungleAdData(AdFormat.BANNER),
            getEventBus());
  }

  @Override
  public void reset() {
    loadBannerController();
  }

  @Override
  public void onAdLoaded(Object adObject) {
    super.onAdLoaded(adObject);
    // The cached class checks keep the BannerAd instanceof test and cast from running when the
    // Vungle SDK classes are absent.
    if (AdUtils.isClassPresentCached("com.vungle.ads.BannerAd")
        && AdUtils.isClassPresentCached("com.vungle.ads.BannerView")) {
      if (adObject instanceof BannerAd) {
        BannerAd bannerAd = (BannerAd) adObject;
        BannerView bannerView = bannerAd.getBannerView();
        WebView webView = WebViewUtils.findWebView(bannerView);
        if (webView != null) {
          adChecker.attachWebView(webView);
        } else {
          // The WebView is not in the view tree yet, so look it up by reflection
          int md = bannerController.getWv().getMd();
          // The callback attaches the WebView whenever the search completes, which may be after
          // this method returns.
          ReflectionUtils.findFieldAsync(
              AdObjectType.VUNGLE_BANNER_WEBVIEW,
              WebView.class,
              bannerView,
              md,
              webView2 -> adChecker.attachWebView(webView2));
        }
      }
    }
  }

  @Override
  public void onAdPrepared(@Nullable Object adData) {
    super.onAdPrepared(adData);
  }

  public final void loadBannerController() {
    bannerController =
        (BannerController) AdConfigManager.getInstance().getAdapter(AdSdk.VUNGLE, AdFormat.BANNER);
  }
}
