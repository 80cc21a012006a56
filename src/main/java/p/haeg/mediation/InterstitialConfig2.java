/*
 * Reads the "interstitial" object of a config JSON and turns six short-keyed sub-objects into
 * detail objects through Gson. Each parser reads only its own key and writes only its own field. A
 * key that is missing or not an object yields a default-constructed instance rather than null. If
 * the input is null or has no "interstitial" key, every field gets its default.
 */
package p.haeg.mediation;

import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class InterstitialConfig2 {

        /**
         * Gson with default settings, used by every parser.
         */
        public final Gson gson = new GsonBuilder().create();

        public JSONObject interstitialJson = new JSONObject();
        public RefGenericConfigAdNetworksDetails webView;
        public RefGenericConfigAdNetworksDetails resources;
        public RefGenericConfigAdNetworksDetails banner;
        public RefStringConfigAdNetworksDetails campaign;
        public RefStringConfigAdNetworksDetails raw;
        public RefStringConfigAdNetworksDetails latency;

        public InterstitialConfig2(@Nullable JSONObject json) {
            if (json != null && json.has("interstitial")) {
                // Replaces the empty default only when the key is present.
                this.interstitialJson = json.optJSONObject("interstitial");
            }
            // Parsing happens at construction. The public parsers can be called again after
            // `interstitialJson` changes.
            parseAll();
        }

        /**
         * Each parser is independent, so the order does not matter. For example,
         * {"interstitial":{"lat":{...}}} fills `latency` from that object and gives every other
         * field a default instance.
         */
        public final void parseAll() {
            parseWebView();
            parseBanner();
            parseRaw();
            parseCampaign();
            parseLatency();
            parseResources();
        }

        public final void parseLatency() {
            final JSONObject json = this.interstitialJson.optJSONObject("lat");
            if (json == null) {
                this.latency = new RefStringConfigAdNetworksDetails();
                return;
            }
            // The org.json object is turned back into text because Gson parses strings, not
            // JSONObject.
            this.latency = gson.fromJson(json.toString(), RefStringConfigAdNetworksDetails.class);
        }


        public final void parseCampaign() {
            final JSONObject json = this.interstitialJson.optJSONObject("cid");
            if (json == null) {
                this.campaign = new RefStringConfigAdNetworksDetails();
                return;
            }
            this.campaign = gson.fromJson(json.toString(), RefStringConfigAdNetworksDetails.class);
        }

        public final void parseRaw() {
            final JSONObject json = this.interstitialJson.optJSONObject("raw");
            if (json == null) {
                this.raw = new RefStringConfigAdNetworksDetails();
                return;
            }
            this.raw = gson.fromJson(json.toString(), RefStringConfigAdNetworksDetails.class);
        }

        public final void parseWebView() {
            final JSONObject json = this.interstitialJson.optJSONObject("wv");
            if (json == null) {
                this.webView = new RefGenericConfigAdNetworksDetails();
                return;
            }
            this.webView = gson.fromJson(json.toString(), RefGenericConfigAdNetworksDetails.class);
        }

        /**
         * Unlike the other parsers this one is not final, so a subclass override would also run
         * from the constructor.
         */
        public void parseBanner() {
            final JSONObject json = this.interstitialJson.optJSONObject("ba");
            if (json == null) {
                this.banner = new RefGenericConfigAdNetworksDetails();
                return;
            }
            this.banner = gson.fromJson(json.toString(), RefGenericConfigAdNetworksDetails.class);
        }

        public final void parseResources() {
            final JSONObject json = this.interstitialJson.optJSONObject("res");
            if (json == null) {
                this.resources = new RefGenericConfigAdNetworksDetails();
                return;
            }
            this.resources = gson.fromJson(json.toString(), RefGenericConfigAdNetworksDetails.class);
        }
}
