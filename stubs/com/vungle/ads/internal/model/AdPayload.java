// Stand-in for Vungle (Liftoff Monetize), which no reachable registry serves: only what the project calls.
package com.vungle.ads.internal.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// An ad response, read from its JSON:
// {"creativeId", "adUnit": {"id", "deeplinkUrl", "templateSettings": {"normalReplacements": {k: v},
//  "cacheableReplacements": {k: {"url"}}}, "tpat": {event: [url]}}, "mraidArgs": {k: v}}
public class AdPayload {
    public final String creativeId;
    public final AdUnit adUnit;
    public final Map<String, String> mraidArgs;

    public AdPayload(JSONObject json) throws JSONException {
        creativeId = json.optString("creativeId", null);
        JSONObject unit = json.optJSONObject("adUnit");
        adUnit = unit == null ? null : new AdUnit(unit);
        mraidArgs = strings(json.optJSONObject("mraidArgs"));
    }

    public AdUnit adUnit() {
        return adUnit;
    }

    public Map<String, String> getMRAIDArgsInMap() {
        return mraidArgs;
    }

    static Map<String, String> strings(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) return map;
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        return map;
    }

    public static class AdUnit {
        public final String id;
        public final String deeplinkUrl;
        public final TemplateSettings templateSettings;
        public final Map<String, List<String>> tpat = new HashMap<>();

        AdUnit(JSONObject json) throws JSONException {
            id = json.optString("id", null);
            deeplinkUrl = json.optString("deeplinkUrl", null);
            JSONObject settings = json.optJSONObject("templateSettings");
            templateSettings = settings == null ? null : new TemplateSettings(settings);
            JSONObject events = json.optJSONObject("tpat");
            if (events != null) {
                for (Iterator<String> keys = events.keys(); keys.hasNext(); ) {
                    String event = keys.next();
                    JSONArray urls = events.getJSONArray(event);
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < urls.length(); i++) list.add(urls.getString(i));
                    tpat.put(event, list);
                }
            }
        }

        public String getId() {
            return id;
        }

        public String getDeeplinkUrl() {
            return deeplinkUrl;
        }

        public TemplateSettings getTemplateSettings() {
            return templateSettings;
        }

        public Map<String, List<String>> getTpat() {
            return tpat;
        }
    }

    public static class TemplateSettings {
        public final Map<String, String> normalReplacements;
        public final Map<String, CacheableReplacement> cacheableReplacements = new HashMap<>();

        TemplateSettings(JSONObject json) {
            normalReplacements = strings(json.optJSONObject("normalReplacements"));
            JSONObject cacheable = json.optJSONObject("cacheableReplacements");
            if (cacheable != null) {
                for (Iterator<String> keys = cacheable.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    JSONObject item = cacheable.optJSONObject(key);
                    cacheableReplacements.put(key, new CacheableReplacement(item == null ? null : item.optString("url", null)));
                }
            }
        }

        public Map<String, String> getNormalReplacements() {
            return normalReplacements;
        }

        public Map<String, CacheableReplacement> getCacheableReplacements() {
            return cacheableReplacements;
        }
    }

    public static class CacheableReplacement {
        public final String url;

        CacheableReplacement(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
