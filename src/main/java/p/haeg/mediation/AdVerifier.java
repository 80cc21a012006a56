package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Map;

/**
 * Interface for handling ad verification and tracking.
 */
public interface AdVerifier extends AdInstance {

    /**
     * Verifies an ad object with the associated network and ad information.
     *
     * @param ad                   The ad object to be verified.
     * @param network              The ad network (can be null).
     * @param adSdk                The ad SDK responsible for the ad.
     * @param placement            The placement associated with the ad (can be null).
     * @param creativeId           The creative ID for the ad (optional, can be null).
     * @param lineItemId           The line item ID for the ad (optional, can be null).
     * @param impressionId         The impression ID (optional, can be null).
     * @param extraParams          Optional extra parameters (can be null).
     * @param verificationListener Listener for ad verification results.
     * @return The verification status of the ad.
     */
    VerificationStatus verifyAd(@NonNull Object ad,
                                @Nullable String network,
                                @NonNull AdSdk adSdk,
                                @Nullable String placement,
                                @Nullable String creativeId,
                                @Nullable String lineItemId,
                                @Nullable String impressionId,
                                @Nullable Map<String, Object> extraParams,
                                @NonNull AdVerificationListener verificationListener);

    /**
     * Starts tracking an ad with the specified ad format.
     *
     * @param ad        The ad object to start tracking.
     * @param adFormat  The format of the ad being tracked.
     */
    void startTracking(@NonNull Object ad, @NonNull AdFormat adFormat);

    /**
     * Starts tracking an ad with a provided listener to receive ad quality updates.
     *
     * @param ad               The ad object to start tracking.
     * @param network          The ad network (can be null).
     * @param adSdk            The ad SDK responsible for the ad.
     * @param placement        The placement associated with the ad (can be null).
     * @param creativeId       The creative ID for the ad (optional, can be null).
     * @param lineItemId       The line item ID for the ad (optional, can be null).
     * @param impressionId     The impression ID (optional, can be null).
     * @param extraParams      Optional extra parameters (can be null).
     * @param adQualityListener Listener for ad quality updates (can be null).
     */
    void startTrackingWithListener(@NonNull Object ad,
                                   @Nullable String network,
                                   @NonNull AdSdk adSdk,
                                   @Nullable String placement,
                                   @Nullable String creativeId,
                                   @Nullable String lineItemId,
                                   @Nullable String impressionId,
                                   @Nullable Map<String, Object> extraParams,
                                   @Nullable AdQualityListener adQualityListener);

    /**
     * Stops tracking an ad with the specified ad format.
     *
     * @param ad        The ad object to stop tracking.
     * @param adFormat  The format of the ad being tracked.
     */
    void stopTracking(@NonNull Object ad, @NonNull AdFormat adFormat);
}
