/*
 * Turns a native ad object into JSON, alone or with an optional AdDataHolder; either result may be
 * null.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public interface NativeAdExtractor {
    @Nullable
    JSONObject toJson(@NonNull Object adObject) throws JSONException;

    @Nullable
    JSONObject toJson(@NonNull Object adObject, @Nullable AdDataHolder<?> utilityHolder);
}
