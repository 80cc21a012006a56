package p.haeg.mediation;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * Reports an ad whose landing URL became known after its impression: posts the ad's content, which
 * now carries the URL, to the report endpoint.
 */
public class UrlRequest extends ReportRequest {

    public UrlRequest(@NonNull AdContent adUnit) {
        super(0, adUnit);
    }

    @NonNull
    @Override
    public JSONObject buildBody() {
        return adUnit.toJson();
    }
}
