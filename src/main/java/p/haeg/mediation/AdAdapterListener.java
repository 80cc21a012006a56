/*
 * Defines the callbacks an adapter receives as an ad network's ad moves through load, prepare,
 * display, click, close and release. It also has getters that expose the ad's network parameters,
 * SDK, result and verification status to the caller.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;

/**
 * Receives the life cycle callbacks of an ad handled by an ad network SDK.
 */
public interface AdAdapterListener {
    public void onAdDisplayed();

    public void onAdReleased();

    public void onAdCompleted();

    public void onAdPrepared(@Nullable Object adObject);

    public void onAdDestroyed();

    public void onAdPaused();

    public void onAdClicked();

    public void onAdClosed();

    public void onAdLoaded(@Nullable Object adObject);

    @NonNull
    public AdNetworkParams getAdInfo();
    public AdSdk getAdSdk();

    public AdResult getAdResult();

    public VerificationStatus getVerificationStatus();

}
