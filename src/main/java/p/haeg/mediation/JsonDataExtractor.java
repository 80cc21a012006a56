/*
 * Pulls native ad JSON from a data holder instead of from the ad object.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonDataExtractor implements NativeAdExtractor {


    @Nullable
    @Override
    public JSONObject toJson(@NonNull Object ad) throws JSONException {
        // The single-argument form always returns null.
        return null;
    }

    @Nullable
    @Override
    public JSONObject toJson(@NonNull Object nativeAd, AdDataHolder adObject) {
        // Returns the holder's data only when it already is a JSONObject; any other data yields
        // null.
        return adObject.getData() instanceof JSONObject ? (JSONObject)adObject.getData() : null;
    }

}
