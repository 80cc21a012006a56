package p.haeg.mediation;

/**
 * The backend's answer to a report, impression, event or debug request. The SDK only checks that the request
 * succeeded, so the answer carries no field it reads.
 */
public class ReportResponse {
}
