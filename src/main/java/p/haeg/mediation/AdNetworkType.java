package p.haeg.mediation;

/** The HTTP method of a NetworkRequest. */
public enum AdNetworkType {
    GET,
    POST
}
