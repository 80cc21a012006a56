package com.appharbr.sdk.engine.adnetworks.inappbidding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * Supplied by the app with its mediation parameters: hands out the in-app bidding object (Prebid,
 * Amazon or Nimbus) that won a mediation ad unit, or null when that bidder has none.
 */
public interface InAppBidding {

    @Nullable
    Object getPrebidObject(@NonNull AdFormat adFormat, @Nullable String mediationAdUnitId);

    @Nullable
    Object getAmazonObject(@NonNull AdFormat adFormat, @Nullable String mediationAdUnitId);

    @Nullable
    Object getNimbusObject(@NonNull AdFormat adFormat, @Nullable String mediationAdUnitId);
}
