package p.haeg.mediation;

/**
 * The backend's answer to a report or impression request. The SDK only checks that the request
 * succeeded, so the answer carries no field it reads.
 */
public class ReportResponse {
}
