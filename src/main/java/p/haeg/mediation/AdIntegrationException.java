package p.haeg.mediation;

/** Thrown when the app's ad integration can't be watched (unsupported mediator or format, missing listener or container). */
public class AdIntegrationException extends Exception {

    public AdIntegrationException(String message) {
        super(message);
    }
}
