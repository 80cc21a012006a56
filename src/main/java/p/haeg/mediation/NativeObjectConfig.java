/*
 * Adds native-ad details to the base config handling of the "native" section. After the base
 * parse, the "obj" sub-object is parsed with Gson. A missing object, or one Gson returns as null,
 * gives an empty details instance.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class NativeObjectConfig extends AdConfigBase {

    @Nullable
    public RefGenericConfigAdNetworksDetails details;

    public NativeObjectConfig(@Nullable JSONObject configJson) {
        super(configJson, "native");
    }

    @Override
    public void parseConfigs() {
        // Base parsing runs first, then details are read from the base class's `configJson` with
        // its `gson`.
        super.parseConfigs();
        parseDetails();
    }

    @Nullable
    public final RefGenericConfigAdNetworksDetails getDetails() {
        return details;
    }

    public final void parseDetails() {
        RefGenericConfigAdNetworksDetails detailsTmp = null;
        final JSONObject detailsJson = configJson.optJSONObject("obj");
        // Falls back to empty details when the object is missing or cannot be parsed
        if (detailsJson == null || (detailsTmp = gson.fromJson(detailsJson.toString(), RefGenericConfigAdNetworksDetails.class)) == null) {
            detailsTmp = new RefGenericConfigAdNetworksDetails();
        }
        details = detailsTmp;
    }

}
