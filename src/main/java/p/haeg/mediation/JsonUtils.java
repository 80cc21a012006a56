/*
 * Turns nested JSON into flat forms: a single-level object, a list of all string values, or a URL
 * query string. Nested objects and arrays are walked recursively, and an array is walked by first
 * converting it to an object keyed by its indices. Flattening skips repeated values, renames
 * clashing keys with a random numeric suffix, and expands VAST XML strings into the URLs parsed
 * from them. toJsonObject serializes any object through Gson with an exclusion strategy and
 * reparses the text as a JSONObject.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class JsonUtils {

    public static String encodeParam(@NonNull String key, @NonNull String value, @NonNull String separator) throws JSONException, UnsupportedEncodingException {
        // URLEncoder writes spaces as "+", and a literal plus is already encoded as %2B, so the
        // replace turns only spaces into %20. For example, key "k", value "a b" and separator "&"
        // give "&k=a%20b".
        return separator + key + "=" + URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }

    @NonNull
    public static JSONObject flattenJson(@NonNull JSONObject source) {
        JSONObject flattened = new JSONObject();
        try {
            // flattenInto fills the passed object in place, so on a JSONException the entries
            // written before the failure remain in the returned object.
            flattened = flattenInto(source, flattened, new HashSet<>());
        } catch (JSONException ignored) {
        }
        return flattened;
    }

    @NonNull
    public static String toQueryString(@NonNull JSONObject jsonObject) throws JSONException, UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();

        if (jsonObject.length() == 0) {
            return "";
        }
        JSONArray keysArray = jsonObject.names();
        String key = keysArray.getString(0);
        // The first pair gets an empty separator so the result has no leading "&". For example,
        // {"a":"1","b":"2"} gives "a=1&b=2".
        result.append(encodeParam(key, jsonObject.getString(key), ""));
        if (jsonObject.length() == 1) {
            return result.toString();
        }

        for (int i = 1; i < jsonObject.names().length(); i++) {
            key = keysArray.getString(i);
            result.append(encodeParam(key, jsonObject.getString(key), "&"));
        }
        return result.toString();
    }

    @NonNull
    public static JSONArray createIndexArray(int arraySize) {
        JSONArray indexesArray = new JSONArray();
        for (int i = 0; i < arraySize; i++) {
            indexesArray.put(i);
        }
        return indexesArray;
    }

    @NonNull
    public static List<String> collectStringValues(@NonNull JSONObject source) {
        List<String> flattened = new ArrayList<>();
        try {
            flattened = appendStringValues(source, flattened);
        } catch (JSONException ignored) {
        }
        return flattened;
    }

    @NonNull
    public static List<String> appendStringValues(@NonNull JSONObject source, @NonNull List<String> appendTo) throws JSONException {
        Iterator<String> jsonKeys = source.keys();
        while (jsonKeys.hasNext()) {
            String key = jsonKeys.next();
            Object keyValue = source.get(key);
            // Only String values are collected. Numbers, booleans and nulls are skipped, and
            // duplicate strings are kept.
            if (keyValue instanceof String) {
                appendTo.add((String) keyValue);
            } else if (keyValue instanceof JSONObject) {
                appendStringValues((JSONObject) keyValue, appendTo);
            } else if (keyValue instanceof JSONArray) {
                JSONArray array = source.getJSONArray(key);
                if (array.length() > 0) {
                    // For example, ["a",{"b":"c"}] becomes {"0":"a","1":{"b":"c"}}, which adds "a"
                    // and then "c". Empty arrays are skipped.
                    appendStringValues(array.toJSONObject(JsonUtils.createIndexArray(array.length())), appendTo);
                }
            }
        }
        return appendTo;
    }

    @NonNull
    public static JSONObject flattenInto(@NonNull JSONObject source, @NonNull JSONObject flattenInto, @NonNull Set<Object> flattenedItems) throws JSONException {
        Iterator<String> jsonKeys = source.keys();
        while (jsonKeys.hasNext()) {
            String key = jsonKeys.next();
            Object keyValue = source.get(key);
            // Parse inner objects and arrays if needed and flatten everything itself
            if (keyValue instanceof JSONObject) {
                // Nested keys are written at the top level without a prefix, so {"a":{"b":1}}
                // flattens to {"b":1}.
                flattenInto((JSONObject) keyValue, flattenInto, flattenedItems);
            } else if (keyValue instanceof JSONArray) {
                JSONArray array = source.getJSONArray(key);
                if (array.length() > 0) {
                    flattenInto(array.toJSONObject(JsonUtils.createIndexArray(array.length())), flattenInto, flattenedItems);
                }
            }
            // Skip values that were already added
            else if (flattenedItems.contains(keyValue)){
                continue;
            }
            else {
                // A key that is already taken gets a random suffix
                flattenedItems.add(keyValue);
                // Only a key that is already present is renamed with a suffix from 0 to 99999. For
                // example, a second "id" might become "id_4821".
                String suffixedKey = flattenInto.has(key) ? appendRandomSuffix(key) : key;
                // A vast_xml string is not stored itself, so the suffixed key goes unused. Each
                // URL parsed from it is stored under its own random vast_xml_N key.
                if (keyValue instanceof String && key.equalsIgnoreCase("vast_xml")) {
                    putVastXml(keyValue, flattenInto);
                } else {
                    flattenInto.put(suffixedKey, keyValue);
                }
            }
        }
        // This clear also runs at the end of every nested call. So the seen-value set empties
        // whenever a nested object or array finishes, and repeats are dropped only among values
        // met since then.
        flattenedItems.clear();
        return flattenInto;
    }

    public static void putVastXml(@Nullable Object keyValue, @NonNull JSONObject flattenInto) {
        try {
            if (keyValue instanceof String) {
                // A parse failure is swallowed, and any URLs already put before it remain.
                Set<String> urls = VastParser.parseVastUrls((String) keyValue);
                for (String url : urls) {
                    flattenInto.put(appendRandomSuffix("vast_xml"), url);
                }
            }
        } catch (XmlPullParserException | IOException | JSONException ignored) {
        }
    }

    @NonNull
    public static String appendRandomSuffix(@NonNull String key) {
        return key + "_" + new Random().nextInt(100000);
    }

    @Nullable
    public static JSONObject toJsonObject(@NonNull Object source, @NonNull ExclusionStrategy dataHolderExclusionStrategy) {
        Gson gson = new GsonBuilder()
                .addSerializationExclusionStrategy(dataHolderExclusionStrategy)
                .addDeserializationExclusionStrategy(dataHolderExclusionStrategy)
                .create();
        try {
            String sourceJson = gson.toJson(source);
            // An empty Gson result gives null. So does output that is not a JSON object: for
            // example, a plain string serializes to a quoted literal, which new JSONObject rejects
            // and which is then logged.
            if (!TextUtils.isEmpty(sourceJson)) {
                return new JSONObject(sourceJson);
            }
        } catch (JSONException | JsonIOException e) {
            Logger2.logException(e);
        }
        return null;
    }
}
