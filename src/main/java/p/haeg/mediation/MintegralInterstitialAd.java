/*
 * Wraps a Mintegral interstitial handler so its callbacks pass through this holder before reaching
 * the app's listener. startInternal installs mintegralListener on the handler held in adReference.
 * stopInternal reads the listener currently set on that handler, by reflection, into
 * externalListener, so each callback can update adNetworkHandler first and then forward. A load
 * success builds a fresh MintegralAdapterObject, and click, show and close events reach it only
 * after that. destroy hands externalListener back to the handler before the base teardown, then
 * drops it.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.out.InterstitialListener;
import com.mbridge.msdk.out.MBInterstitialHandler;
import com.mbridge.msdk.out.MBridgeIds;

public class MintegralInterstitialAd extends BaseAdHolder<MBInterstitialHandler> {

    /**
     * The app's listener that every callback forwards to after its own work; it stays null until
     * stopInternal finds one and becomes null again after destroy.
     */
    @Nullable
    public InterstitialListener externalListener = null;

    public MintegralInterstitialAd(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        resetState();
    }

    public final InterstitialListener mintegralListener = new InterstitialListener() {
        @Override
        public void onInterstitialLoadSuccess(MBridgeIds mBridgeIds) {
            reset();
            // A new adapter object is made on every load success and replaces any earlier one; it
            // receives the handler both wrapped in MediatorExtraData and raw, with no placement.
            adNetworkHandler = new MintegralAdapterObject(
                    new AdNetworkParams(eventReporter,
                            createAdInfo(adReference.get(), null, null),
                            adReference.get(),
                            eventBus,
                            listener,
                            null,
                            inAppBidding
                    )
            );
            // The adapter learns the ad loaded before the app does, so it is in place for the
            // show, click and close callbacks that follow.
            adNetworkHandler.onAdLoaded(adReference.get());
            if (externalListener != null) externalListener.onInterstitialLoadSuccess(mBridgeIds);
        }

        @Override
        public void onInterstitialLoadFail(MBridgeIds mBridgeIds, String s) {
            if (externalListener != null) externalListener.onInterstitialLoadFail(mBridgeIds, s);
        }

        @Override
        public void onInterstitialAdClick(MBridgeIds mBridgeIds) {
            // Clicks, show success and close reach the adapter only if a load succeeded first;
            // before that adNetworkHandler may be null and only the app is told.
            if (adNetworkHandler != null) adNetworkHandler.onAdClicked();
            if (externalListener != null) externalListener.onInterstitialAdClick(mBridgeIds);
        }

        @Override
        public void onInterstitialShowSuccess(MBridgeIds mBridgeIds) {
            if (adNetworkHandler != null) adNetworkHandler.onAdPrepared(mBridgeIds);
            if (externalListener != null) externalListener.onInterstitialShowSuccess(mBridgeIds);
        }

        @Override
        public void onInterstitialShowFail(MBridgeIds mBridgeIds, String s) {
            if (externalListener != null) externalListener.onInterstitialShowFail(mBridgeIds, s);
        }

        @Override
        public void onInterstitialClosed(MBridgeIds mBridgeIds) {
            if (adNetworkHandler != null) adNetworkHandler.onAdClosed();
            if (externalListener != null) externalListener.onInterstitialClosed(mBridgeIds);
        }
    };

    @Override
    public void destroy() {
        if (adReference != null && adReference.get() != null) {
            // Puts the app's listener, possibly null, back on the handler so its callbacks no
            // longer pass through mintegralListener once this holder is destroyed.
            adReference.get().setInterstitialListener(externalListener);
        }
        super.destroy();
        // Cleared only after super.destroy, so nothing is forwarded to it afterwards.
        externalListener = null;
    }

    @NonNull
    public MediatorExtraData createAdInfo(MBInterstitialHandler ad, String placement, Object extra) {
        MediatorExtraData adWrapper = new MediatorExtraData(
                AdSdk.MINTEGRAL,
                ad,
                AdFormat.INTERSTITIAL
        );
        adWrapper.setPlacementId(placement);
        return adWrapper;
    }

    @Nullable
    @Override
    public Object loadAdObject() {
        // No separate ad object is loaded; the handler already lives in adReference.
        return null;
    }

    @Override
    public void startInternal() {
        if (adReference != null && adReference.get() != null) {
            adReference.get().setInterstitialListener(mintegralListener);
        }
    }

    @Override
    public void stopInternal() {
        // Reads whatever listener the handler currently holds, which becomes the forwarding target
        // for every callback.
        externalListener = ReflectionUtils.findFieldValue(AdObjectType.MINTEGRAL_INTERSTITIAL_LISTENER_OBJECT, InterstitialListener.class, adReference.get(), 3);
    }
}
