package p.haeg.mediation;

import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface to resolve Bidding of Ad networks.
 */
public interface BiddingResolver {
    /**
     * Resolves the Bidding of the given ad object.
     *
     * @param adNetworkObject the object representing the ad network
     * @param inAppBidding    the in-app bidding instance
     * @param adUnitInfo      the extra data related to the ad unit
     * @param networkShare    the share of the network
     * @param mediatorId      the id of the mediator
     * @return the resolved AdResult3 or null
     */
    @Nullable
    AdResult3 resolveBidding(@Nullable Object adNetworkObject, @Nullable InAppBidding inAppBidding, @NotNull MediatorExtraData adUnitInfo, @NotNull AdFormatType networkShare, @Nullable String mediatorId);
}
