/*
 * Sits between a Mintegral banner view and the listener already set on it. stopInternal finds that
 * listener by reflection and saves it. startInternal installs this holder's bannerListener on the
 * view, and each of its callbacks forwards to the saved listener. On a successful load it resets
 * the holder, builds a new BannerAdLoader from the holder's state and hands it the loaded view,
 * then forwards the success. destroy puts the saved listener back on the view before the base
 * cleanup. stopInternal must therefore run before startInternal, or the callbacks have nothing to
 * forward to.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

import java.lang.ref.WeakReference;

public class MintegralBannerAdHolder extends BaseAdHolder<MBBannerView> {
    public BannerAdListener savedListener = null;

    public MintegralBannerAdHolder(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        resetState();
    }

    @Nullable
    @Override
    public Object loadAdObject() {
        // Always returns null, and the banner view is reached only through adReference.
        return null;
    }

    @Override
    public void stopInternal() {
        // Any listener saved earlier is overwritten by this lookup. Run it before startInternal,
        // because afterwards the view's listener is this holder's own.
        savedListener = ReflectionUtils.findObject(AdObjectType.MINTEGRAL_BANNER_LISTENER_OBJECT, BannerAdListener.class, adReference.get(), 3);
    }

    @Override
    public void startInternal() {
        if (adReference != null && adReference.get() != null) {
            // Replaces the view's listener, so the view now reports only to this holder and
            // forwarding relies on savedListener.
            adReference.get().setBannerAdListener(bannerListener);
        }
    }

    public final BannerAdListener bannerListener = new BannerAdListener() {
        @Override
        public void closeFullScreen(MBridgeIds ids) {
            // Every callback checks savedListener because it stays null until stopInternal finds
            // one, and destroy sets it back to null.
            if (savedListener != null) {
                savedListener.closeFullScreen(ids);
            }
        }

        @Override
        public void onClick(MBridgeIds ids) {
            if (savedListener != null) {
                savedListener.onClick(ids);
            }
        }

        @Override
        public void onCloseBanner(MBridgeIds ids) {
            if (savedListener != null) {
                savedListener.onCloseBanner(ids);
            }
        }

        @Override
        public void onLeaveApp(MBridgeIds ids) {
            if (savedListener != null) {
                savedListener.onLeaveApp(ids);
            }
        }

        @Override
        public void onLoadFailed(MBridgeIds ids, String s) {
            // A failed load is only forwarded. The loader and the holder state are left untouched.
            if (savedListener != null) {
                savedListener.onLoadFailed(ids, s);
            }
        }

        @Override
        public void onLoadSuccessed(MBridgeIds ids) {
            // The reset runs first so the previous banner's state is gone before the new loader is
            // built. The new loader replaces adNetworkHandler and receives the view through
            // onAdLoaded, and only after that does the saved listener hear of the success.
            reloadBanner(MintegralBannerAdHolder.this);
            // The event is built with a null markup and null request parameters, and the view and
            // ad references passed here are the same adReference.
            setAdLoader(MintegralBannerAdHolder.this, new BannerAdLoader(
                    new AdNetworkParams(getDataHolder(MintegralBannerAdHolder.this), createAdInfo((MBBannerView) getBannerRef(MintegralBannerAdHolder.this).get(), null, null), getViewWeakRef(MintegralBannerAdHolder.this).get(), getAdSettings(MintegralBannerAdHolder.this), getAdListener(MintegralBannerAdHolder.this), null, getBidding(MintegralBannerAdHolder.this))));
            getAdLoader(MintegralBannerAdHolder.this).onAdLoaded(getAdRef(MintegralBannerAdHolder.this).get());
            if (savedListener != null) {
                savedListener.onLoadSuccessed(ids);
            }
        }

        @Override
        public void onLogImpression(MBridgeIds ids) {
            if (savedListener != null) {
                savedListener.onLogImpression(ids);
            }
        }

        @Override
        public void showFullScreen(MBridgeIds ids) {
            if (savedListener != null) {
                savedListener.showFullScreen(ids);
            }
        }
    };

    /**
     * These static accessors let the anonymous listener read and write the holder's fields.
     * getBannerRef, getViewWeakRef and getAdRef all return the same adReference.
     */
    private static void reloadBanner(MintegralBannerAdHolder bannerAd) {
        bannerAd.reset();
    }

    private static AdConfig3 getDataHolder(MintegralBannerAdHolder bannerAd) {
        return bannerAd.eventReporter;
    }

    private static WeakReference getBannerRef(MintegralBannerAdHolder bannerAd) {
        return bannerAd.adReference;
    }

    private static WeakReference getViewWeakRef(MintegralBannerAdHolder bannerAd) {
        return bannerAd.adReference;
    }

    private static EventBus getAdSettings(MintegralBannerAdHolder bannerAd) {
        return bannerAd.eventBus;
    }

    private static AHListener getAdListener(MintegralBannerAdHolder bannerAd) {
        return bannerAd.listener;
    }

    private static WeakReference getAdRef(MintegralBannerAdHolder bannerAd) {
        return bannerAd.adReference;
    }

    private static AdAdapterListener getAdLoader(MintegralBannerAdHolder bannerAd) {
        return bannerAd.adNetworkHandler;
    }

    /**
     * Returns the value it stored so the call can be chained.
     */
    private static AdAdapterListener setAdLoader(MintegralBannerAdHolder bannerAd, AdAdapterListener adAdapterListener) {
        bannerAd.adNetworkHandler = adAdapterListener;
        return adAdapterListener;
    }

    private static InAppBidding getBidding(MintegralBannerAdHolder bannerAd) {
        return bannerAd.inAppBidding;
    }

    @Override
    public void destroy() {
        if (adReference != null && adReference.get() != null) {
            // Restoring the saved listener first means the view stops calling into this holder
            // before the base destroy runs.
            adReference.get().setBannerAdListener(savedListener);
        }
        super.destroy();
        // Cleared last so the listener is still available for the restore above.
        savedListener = null;
    }

    @NonNull
    public MediatorExtraData createAdInfo(MBBannerView ad, String markup, Object requestParams) {
        MediatorExtraData adNetworkEvent = new MediatorExtraData(AdSdk.MINTEGRAL, ad, AdFormat.BANNER);
        // The markup is stored on the event through setAdMarker, and the requestParams argument is
        // not read.
        adNetworkEvent.setAdMarker(markup);
        return adNetworkEvent;
    }
}
