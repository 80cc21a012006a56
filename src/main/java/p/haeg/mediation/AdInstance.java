/*
 * Contract for a tracked ad: it receives ad events, runs the start, pause, stop and destroy
 * lifecycle, and exposes the ad object, unit id and results.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdResult;

public interface AdInstance {

    void onAdEvent(@Nullable Object ad);

    String getAdUnitId();

    void stopAd();

    AdResult getDefaultResult();

    @NonNull
    AdResult getAdResult();

    void destroy();

    void pauseAd();

    @Nullable
    Object getAdObject();

    void startAd();
}
