package p.haeg.mediation;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * Reports an ad that plays sound on its own (an "autoplay" entry in its web view): posts the ad's
 * content, which now carries the video URL, as an autoplay-sound event to the report endpoint.
 */
public class UrlRequest extends ReportRequest {

    public UrlRequest(@NonNull AdContent adUnit) {
        super(0, adUnit);
    }

    @NonNull
    @Override
    public JSONObject buildBody() {
        return adUnit.toAutoplaySoundJson();
    }
}
