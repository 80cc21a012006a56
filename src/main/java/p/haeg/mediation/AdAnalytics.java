/*
 * Copies mediation details into MediatorExtraData from two sources. The first is the credentials
 * of the adapter response matching the mediation adapter class in a Google Mobile Ads
 * ResponseInfo. The second is the buyer network id of the winning bid, read by reflection from an
 * ad response object.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdAnalytics {

    public static void applyMediationCredentials(@Nullable final ResponseInfo responseInfo, @NonNull final MediatorExtraData mediatorExtraData) {
        if (responseInfo == null || responseInfo.getAdapterResponses() == null) {
            return;
        }
        final String mediationName = responseInfo.getMediationAdapterClassName();

        for (final AdapterResponseInfo adapterResponse : responseInfo.getAdapterResponses()) {
            // Only the first adapter response whose class name equals the mediation adapter's
            // class name has its credentials copied.
            if (adapterResponse.getAdapterClassName().equals(mediationName)) {
                mediatorExtraData.setBundle(adapterResponse.getCredentials());
                break;
            }
        }
    }

    public static void applyBiddingWin(@NonNull final Object adResponseObject, @NonNull final MediatorExtraData mediatorExtraData, @NonNull final String mediationClass) {
        // Runs only when the mediation class name contains "admobadapter", ignoring case.
        if (adResponseObject == null || !mediationClass.toLowerCase(Locale.US).contains("admobadapter")) {
            return;
        }
        try {
            // Looks up the "external_label" key down to depth 5. Its string is parsed as JSON that
            // may hold a "bidding_data" array.
            ReflectionResult<String> externalLabel = AdDataExtractor.extractByKey(adResponseObject, "external_label", 5);
            if (externalLabel == null || externalLabel.getObject() == null) {
                return;
            }
            JSONObject adResponse = new JSONObject(externalLabel.getObject());
            if (!adResponse.has("bidding_data")) {
                return;
            }
            JSONArray biddingData = adResponse.getJSONArray("bidding_data");
            for (int i = 0; i < biddingData.length(); i++) {
                JSONObject bid = biddingData.getJSONObject(i);
                // The first entry labelled "won", in any case, sets the network id; a missing
                // buyer id stores an empty string.
                if (bid.optString("external_label", "").equalsIgnoreCase("won")) {
                    String networkId = bid.optString("buyer_network_id");
                    mediatorExtraData.setNetworkId(networkId);
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
