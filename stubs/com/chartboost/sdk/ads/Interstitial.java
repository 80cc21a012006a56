// Stand-in for Chartboost, which no reachable registry serves: a full-screen ad, only what the project reaches.
// Host hook: load(creative) keeps the creative, a JSON object of the ad response's template values
// keyed by placeholder ("{% crid %}", "{% adm %}"...; "link" the landing page), as the map
// adUnit.response, the only place it is kept (the project names no Chartboost listener, so none is called).
// show(activity) starts CBImpressionActivity, which shows the response's markup ("{% adm %}").
package com.chartboost.sdk.ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.chartboost.sdk.view.CBImpressionActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Interstitial implements Ad {
    public final String location;
    public final AdUnit adUnit = new AdUnit();
    /** The ad CBImpressionActivity shows. */
    public static Interstitial showing;
    /** Set once its activity was resumed. */
    public boolean shown;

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

    public void show(Activity activity) {
        showing = this;
        activity.startActivity(new Intent(activity, CBImpressionActivity.class));
    }

    /** The response's markup, "{% adm %}", base64 where "{% encoding %}" says so. */
    public String markup() {
        String adm = adUnit.response.get("{% adm %}");
        if (adm == null || !"base64".equals(adUnit.response.get("{% encoding %}"))) return adm;
        return new String(Base64.decode(adm, Base64.DEFAULT));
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
