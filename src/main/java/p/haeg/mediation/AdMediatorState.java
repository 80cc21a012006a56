/*
 * Converts an InMobi native ad into a JSON object with its CTA text, description, icon URL,
 * landing page and title. Any other object gives an empty JSON object rather than null. The
 * two-argument form returns the holder's data only when it is already a JSONObject.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.inmobi.ads.InMobiNative;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMediatorState implements NativeAdExtractor {

    @Nullable
    @Override
    public JSONObject toJson(@NonNull Object adObject) throws JSONException {
        JSONObject json = new JSONObject();
        if (adObject instanceof InMobiNative) {
            InMobiNative inMobiNative = (InMobiNative) adObject;
            // A getter that returns null leaves its key out, since JSONObject.put removes the key
            // for a null value.
            json.put("ctaText", inMobiNative.getAdCtaText());
            json.put("description", inMobiNative.getAdDescription());
            json.put("iconUrl", inMobiNative.getAdIconUrl());
            json.put("landingPage", inMobiNative.getAdLandingPageUrl());
            json.put("title", inMobiNative.getAdTitle());
        }
        return json;
    }

    @Nullable
    @Override
    public JSONObject toJson(@NonNull Object adObject, AdDataHolder adDataHolder) {
        if (adDataHolder.getData() instanceof JSONObject) {
            return (JSONObject) adDataHolder.getData();
        }
        return null;
    }
}
