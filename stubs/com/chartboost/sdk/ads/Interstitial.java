// Stand-in for Chartboost, which no reachable registry serves: a full-screen ad, only what the project reaches.
// Host hook: load(creative) keeps the creative, a JSON object of the ad response's template values
// keyed by placeholder ("{% crid %}", "{% adm %}"...; "link" the landing page), as the map
// adUnit.response, the only place it is kept (the project names no Chartboost listener, so none is called).
package com.chartboost.sdk.ads;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Interstitial implements Ad {
    public final String location;
    public final AdUnit adUnit = new AdUnit();

    public Interstitial(String location) {
        this.location = location;
    }

    public void load(String creative) throws JSONException {
        JSONObject json = new JSONObject(creative);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            adUnit.response.put(key, json.getString(key));
        }
    }

    /** The loaded ad's unit; it prints as a data class does. */
    public static class AdUnit {
        public final Map<String, String> response = new LinkedHashMap<>();

        @Override
        public String toString() {
            return "AdUnit(response=" + response + ")";
        }
    }
}
