package p.haeg.mediation;

/**
 * The tracking details of an ad, as AdKey.getTrackingInfo would return them. No caller reads any of
 * them, so the class holds none.
 */
public final class TrackingInfo {
}
