/*
 * Remembers, across runs, whether a class is on the class path, so each presence check costs one
 * Class.forName per class. The answers are stored together under one key. When the SDK version
 * changed, the stored answers are not read (the app's classes may have changed with it), and the
 * first new answer overwrites them.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;

import com.appharbr.sdk.storage.AHStorage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClassNameCache {

    private static final String STORAGE_KEY = "class_presence";

    private final Map<String, Boolean> answers = new ConcurrentHashMap<>();

    public ClassNameCache(boolean sdkVersionChanged) {
        if (sdkVersionChanged) {
            return;
        }
        try {
            JSONObject saved = new JSONObject(AHStorage.getInstance().get(STORAGE_KEY, "{}"));
            for (Iterator<String> names = saved.keys(); names.hasNext(); ) {
                String name = names.next();
                answers.put(name, saved.optBoolean(name));
            }
        } catch (JSONException | IllegalStateException e) {
            Logger2.logException(e);
        }
    }

    public boolean isCached(@NonNull String className) {
        return answers.containsKey(className);
    }

    public boolean isPresent(@NonNull String className) {
        return Boolean.TRUE.equals(answers.get(className));
    }

    public void setPresent(@NonNull String className, boolean present) {
        answers.put(className, present);
        try {
            AHStorage.getInstance().put(STORAGE_KEY, new JSONObject(answers).toString());
        } catch (IllegalStateException e) {
            Logger2.logException(e);
        }
    }
}
