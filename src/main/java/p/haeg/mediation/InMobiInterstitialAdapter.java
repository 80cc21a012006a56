/*
 * Wraps an InMobi interstitial by swapping in its own event listener while keeping the publisher's
 * listener to forward to. stopInternal finds the listener already set on the ad by reflection,
 * startInternal installs adEventListener, and destroy puts the publisher's listener back and then
 * forgets it. Every callback forwards its event to the publisher listener when one was found; some
 * also feed monitoring first. A successful load builds an adapter through the factory and keeps
 * its ad listener as adNetworkHandler, which then receives the click, display and dismiss events.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.safedk.android.internal.special.SpecialsBridge;

import java.util.Map;

public class InMobiInterstitialAdapter extends BaseAdHolder<InMobiInterstitial> {

    /**
     * The publisher's original listener found on the ad; null until stopInternal finds one, and
     * cleared again on destroy.
     */
    public InterstitialAdEventListener listener = null;

    public InMobiInterstitialAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        resetState();
    }

    /**
     * Installed on the ad in place of the publisher's listener; each method null-checks the
     * forwarded listener because the reflective lookup may find none.
     */
    public final InterstitialAdEventListener adEventListener = new InterstitialAdEventListener() {

        @Override
        public void onAdDisplayFailed(@NonNull InMobiInterstitial ad) {
            if (listener != null) {
                listener.onAdDisplayFailed(ad);
            }
        }

        @Override
        public void onAdClicked(@NonNull InMobiInterstitial ad, Map<Object, Object> rewards) {
            // adNetworkHandler stays null until a load succeeds and the created adapter supplies
            // one.
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClicked();
            }
            if (listener != null) {
                listener.onAdClicked(ad, rewards);
            }
        }

        @Override
        public void onAdImpression(@NonNull InMobiInterstitial inMobiInterstitial) {
            super.onAdImpression(inMobiInterstitial);
            if (listener != null) {
                listener.onAdImpression(inMobiInterstitial);
            }
        }

        @Override
        public void onAdWillDisplay(@NonNull InMobiInterstitial ad) {
            if (listener != null) {
                listener.onAdWillDisplay(ad);
            }
        }

        @Override
        public void onAdDisplayed(@NonNull InMobiInterstitial ad, @NonNull AdMetaInfo info) {
            eventReporter.markReleased();
            if (adNetworkHandler != null) {
                // Hands the live ad, read from the weak reference, to the handler.
                adNetworkHandler.onAdPrepared(adReference.get());
            }
            if (listener != null) {
                SpecialsBridge.inmobiOnInterstitialAdDisplayed(listener, ad, info);
            }
        }

        @Override
        public void onAdDismissed(@NonNull InMobiInterstitial ad) {
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClosed();
                adNetworkHandler.onAdDisplayed();
            }
            if (listener != null) {
                listener.onAdDismissed(ad);
            }
        }

        @Override
        public void onUserLeftApplication(@NonNull InMobiInterstitial ad) {
            if (listener != null) {
                listener.onUserLeftApplication(ad);
            }
        }

        @Override
        public void onAdLoadSucceeded(@NonNull InMobiInterstitial ad, @NonNull AdMetaInfo info) {
            // Resets per-load state before building the adapter for this load.
            reset();
            // The buyer name comes from the bid info's "buyerName" field, falling back to the
            // InMobi SDK name when bid info is null or lacks that field.
            String buyerName = info.getBidInfo() != null ? info.getBidInfo().optString("buyerName", AdSdk.INMOBI.getName()) : AdSdk.INMOBI.getName();
            // Builds the monitoring adapter from a request over the loaded ad, an extra-data
            // record holding its creative id, and the buyer name.
            AdapterBase2 adapter = AdAdapterFactory.INSTANCE.createAdapter(
                    createRequest(adReference.get(),
                            createAdInfo(adReference.get(),
                                    info.getCreativeID(), info),
                            buyerName));
            // When this returns true the publisher still gets the load event, but no handler is
            // attached for this ad.
            if (reportMissingMediation(adapter, AdFormat.INTERSTITIAL)) {
                if (listener != null) {
                    listener.onAdLoadSucceeded(ad, info);
                }
                return;
            }
            // Replaces any earlier handler so later events reach the adapter for this load.
            adNetworkHandler = adapter.getAdListener();
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdLoaded(adReference.get());
            }
            if (listener != null) {
                listener.onAdLoadSucceeded(ad, info);
            }
        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiInterstitial ad, @NonNull InMobiAdRequestStatus status) {
            if (listener != null) {
                listener.onAdLoadFailed(ad, status);
            }
        }

        @Override
        public void onAdFetchSuccessful(@NonNull InMobiInterstitial ad, @NonNull AdMetaInfo info) {
            if (listener != null) {
                listener.onAdFetchSuccessful(ad, info);
            }
        }

        @Override
        public void onRequestPayloadCreated(byte[] payload) {
            super.onRequestPayloadCreated(payload);
            if (listener != null) {
                listener.onRequestPayloadCreated(payload);
            }
        }

        @Override
        public void onRequestPayloadCreationFailed(@NonNull InMobiAdRequestStatus status) {
            super.onRequestPayloadCreationFailed(status);
            if (listener != null) {
                listener.onRequestPayloadCreationFailed(status);
            }
        }

        @Override
        public void onRewardsUnlocked(@NonNull InMobiInterstitial ad, Map<Object, Object> rewards) {
            if (listener != null) {
                listener.onRewardsUnlocked(ad, rewards);
            }
        }
    };

    // Looks up the listener already set on the ad so that events can be forwarded to it.
    @Override
    public void stopInternal() {
        listener = ReflectionUtils.findFieldForType(AdObjectType.INMOBI_INTERSTITIAL_LISTENER, InterstitialAdEventListener.class, adReference.get(), 3);
    }

    @Override
    public void startInternal() {
        // The ad is held weakly; once it has been collected nothing is installed.
        if (adReference != null && adReference.get() != null) {
            final InMobiInterstitial baseAd = adReference.get();
            // Events reach the publisher only if stopInternal has already captured the original
            // listener; otherwise listener is null and they are dropped.
            baseAd.setListener(adEventListener);
        }
    }

    @Override
    public void destroy() {
        if (adReference != null && adReference.get() != null) {
            final InMobiInterstitial baseAd = adReference.get();
            // Restores the captured listener before base cleanup; if none was found this sets null
            // on the ad.
            baseAd.setListener(listener);
        }
        super.destroy();
        // Cleared after the restore so the wrapper no longer holds the publisher's listener.
        listener = null;
    }

    @Nullable
    @Override
    public Object loadAdObject() {
        return null;
    }

    @NonNull
    public MediatorExtraData createAdInfo(InMobiInterstitial interstitial, String creativeId, Object original) {
        // Records the interstitial under the InMobi SDK and the interstitial format, then attaches
        // the given creative id.
        MediatorExtraData adData = new MediatorExtraData(AdSdk.INMOBI, interstitial, AdFormat.INTERSTITIAL);
        adData.setCreativeId(creativeId);
        return adData;
    }

}
