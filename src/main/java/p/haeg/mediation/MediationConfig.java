/*
 * Selects the sub-object named by `format` from a config JSON and deserializes it with Gson into
 * `details`. `getMediationId` returns the md value from those details.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.mediations.RefConfigMediationDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class MediationConfig {

    public final Gson gson = new GsonBuilder().create();
    public JSONObject json = new JSONObject();
    public RefConfigMediationDetails details;

    public MediationConfig(@Nullable JSONObject json, @NonNull String format) {
        // A missing format key keeps the empty object, which parses to default details.
        if (json != null && json.has(format)) {
            this.json = json.optJSONObject(format);
        }
        parseDetails();
    }

    @NonNull
    public Integer getMediationId() {
        return details.getMd();
    }

    public void parseDetails() {
        // A null here comes from a format value that is not an object, and it yields default
        // details.
        if (this.json == null) {
            this.details = new RefConfigMediationDetails();
            return;
        }
        this.details = gson.fromJson(this.json.toString(), RefConfigMediationDetails.class);
    }

}
