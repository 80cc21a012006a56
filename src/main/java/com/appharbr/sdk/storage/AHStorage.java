/*
 * Gives the SDK three kinds of local storage behind one process-wide instance: the "ah_storage"
 * SharedPreferences, files in the app's files directory, and the DatabaseHelper tables. The
 * instance is built lazily from AppHarbr's context, so any call before the SDK has a context
 * throws. Config files work in pairs with a boolean flag key: saveConfigFile sets the flag only
 * after a successful write, and getRawData reads the file only while the flag is set. The
 * overloaded one-letter methods pick their operation by argument types; they do not all map to one
 * operation.
 */
package com.appharbr.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AppHarbr;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import p.haeg.mediation.CachedFieldStack;
import p.haeg.mediation.CursorMapper;
import p.haeg.mediation.DatabaseHelper;
import p.haeg.mediation.DbQuery;
import p.haeg.mediation.DbWriteResult;

/**
 * The SDK's local storage: key/value settings (SharedPreferences), raw config files in the app's files
 * directory (with a flag key that says the file was saved) and the SQLite tables of DatabaseHelper.
 * The one-letter methods are the short names some callers use for the same operations.
 */
public final class AHStorage {

    /**
     * Changing this name points every key at a new, empty preferences file, so earlier values
     * would no longer be read.
     */
    private static final String PREFS_NAME = "ah_storage";
    /**
     * volatile lets the unlocked first check in getInstance see only a fully constructed instance.
     */
    private static volatile AHStorage instance;

    private final SharedPreferences prefs;
    private final File filesDir;
    private final DatabaseHelper database;
    private final Gson gson = new Gson();

    /**
     * Every reference is taken once here, so all later calls share the same preferences, directory
     * and database helper.
     */
    private AHStorage(@NonNull Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        filesDir = context.getFilesDir();
        database = DatabaseHelper.getInstance(context);
    }

    /** The storage of the initialised SDK; throws when the SDK has no context yet. */
    @NonNull
    public static AHStorage getInstance() {
        // The unlocked check avoids taking the lock on every call once the instance exists.
        if (instance == null) {
            synchronized (AHStorage.class) {
                // Checked again under the lock, so two threads that both passed the first check
                // create only one instance.
                if (instance == null) {
                    Context context = AppHarbr.getContext();
                    if (context == null) {
                        // instance stays null after this throw, so a later call retries once the
                        // SDK has a context.
                        throw new IllegalStateException("AppHarbr is not initialized");
                    }
                    // The application context keeps the static instance from holding on to an
                    // Activity.
                    instance = new AHStorage(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * getSafeInstance, a and b are the same as getInstance, including its exception when there is
     * no context.
     */
    @NonNull
    public static AHStorage getSafeInstance() {
        return getInstance();
    }

    @NonNull
    public static AHStorage a() {
        return getInstance();
    }

    @NonNull
    public static AHStorage b() {
        return getInstance();
    }

    public boolean contains(@NonNull String key) {
        return prefs.contains(key);
    }

    public boolean getBoolean(@NonNull String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(@NonNull String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(@NonNull String key, boolean value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a disk write failure is not reported to the caller.
        prefs.edit().putBoolean(key, value).apply();
    }

    @Nullable
    public String getString(@NonNull String key, @Nullable String def) {
        return prefs.getString(key, def);
    }

    public void putString(@NonNull String key, @Nullable String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** Stores the value and, under key + "_time", when it was stored. */
    public void putStringWithTime(@NonNull String key, @Nullable String value) {
        // Both entries go through one editor and are applied together; for key "config" the time
        // is stored under "config_time" in epoch milliseconds.
        prefs.edit().putString(key, value).putLong(key + "_time", System.currentTimeMillis()).apply();
    }

    public long getLong(@NonNull String key, long def) {
        return prefs.getLong(key, def);
    }

    public void putLong(@NonNull String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public float getFloat(@NonNull String key, float def) {
        return prefs.getFloat(key, def);
    }

    public void putFloat(@NonNull String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    @Nullable
    public String get(@NonNull String key, @Nullable String def) {
        return getString(key, def);
    }

    public void put(@NonNull String key, @Nullable String json) {
        putString(key, json);
    }

    /**
     * All keys are removed in one edit with a single apply; a key that is not stored is simply
     * ignored.
     */
    public void remove(@NonNull String... keys) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    /** The list stored as JSON under the key, or an empty one. */
    @NonNull
    public <T> CachedFieldStack<T> getList(@NonNull String key, @NonNull Class<T> cls) {
        String json = prefs.getString(key, null);
        // TypeToken.getParameterized keeps the element class, so items come back as T rather than
        // generic maps; an absent key skips Gson, and a Gson null falls through to a new empty
        // stack.
        CachedFieldStack<T> list = json == null ? null
                : gson.fromJson(json, TypeToken.getParameterized(CachedFieldStack.class, cls).getType());
        return list != null ? list : new CachedFieldStack<>();
    }

    public void save(@NonNull String key, @NonNull CachedFieldStack<?> list) {
        putString(key, gson.toJson(list));
    }

    /** The content of a config file saved by saveConfigFile, or null when its flag is not set. */
    @Nullable
    public String getRawData(@NonNull String fileName, @NonNull String existenceKey) {
        // A file whose flag is not set counts as absent, even when it is still on disk.
        if (!getBoolean(existenceKey, false)) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(new File(filesDir, fileName).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The flag is cleared when the file cannot be read, so later calls return null without
            // touching the disk.
            remove(existenceKey);
            return null;
        }
    }

    /** Writes the file, then sets its flag and the time it was cached. */
    public void saveConfigFile(@NonNull String fileName, @NonNull String content, @NonNull String existenceKey,
                               @NonNull String lastCachingTimeKey) {
        try {
            Files.write(new File(filesDir, fileName).toPath(), content.getBytes(StandardCharsets.UTF_8));
            // The flag and the cache time are set only after the write succeeds, so getRawData
            // never trusts a file that failed to write.
            prefs.edit().putBoolean(existenceKey, true).putLong(lastCachingTimeKey, System.currentTimeMillis()).apply();
        } catch (IOException e) {
            // After a failed write both keys are removed, so getRawData returns null for this file
            // until it is saved again.
            remove(existenceKey, lastCachingTimeKey);
        }
    }

    @NonNull
    public DbWriteResult insert(@NonNull DbQuery query) {
        // insert goes through the helper's upsert and returns its write result unchanged.
        return database.upsert(query);
    }

    public void update(@NonNull DbQuery query) {
        database.updateRow(query);
    }

    public void delete(@NonNull DbQuery query) {
        database.deleteRows(query);
    }

    @Nullable
    public <T> T queryFirst(@NonNull DbQuery query, @NonNull CursorMapper<T> mapper) {
        // The mapper turns the cursor into T, for example DataConvertorAbNormal for abnormal-ad
        // rows.
        return database.queryOne(query, mapper);
    }

    @NonNull
    public <T> List<T> queryList(@NonNull DbQuery query, @NonNull CursorMapper<T> mapper) {
        return database.queryList(query, mapper);
    }

    @NonNull
    public <T> List<T> queryObjectList(@NonNull DbQuery query, @NonNull CursorMapper<T> mapper) {
        return queryList(query, mapper);
    }

    /**
     * The a overloads differ by argument types: boolean default reads a boolean, long default
     * reads a long, and two Strings read a config file through getRawData rather than a preference
     * string.
     */
    public boolean a(@NonNull String key, boolean def) {
        return getBoolean(key, def);
    }

    public long a(@NonNull String key, long def) {
        return getLong(key, def);
    }

    @Nullable
    public String a(@NonNull String fileName, @NonNull String existenceKey) {
        return getRawData(fileName, existenceKey);
    }

    /**
     * The double is narrowed to a float, so 0.1 is stored as about 0.100000001, and 1e39 is stored
     * as Infinity.
     */
    public void a(@NonNull String key, double value) {
        putFloat(key, (float) value);
    }

    @NonNull
    public DbWriteResult a(@NonNull DbQuery query) {
        return insert(query);
    }

    /**
     * b with a boolean writes it, b with only a key removes that key, and c writes a string
     * preference.
     */
    public void b(@NonNull String key, boolean value) {
        putBoolean(key, value);
    }

    public void b(@NonNull String key) {
        remove(key);
    }

    @Nullable
    public <T> T b(@NonNull DbQuery query, @NonNull CursorMapper<T> mapper) {
        return queryFirst(query, mapper);
    }

    public void c(@NonNull String key, @Nullable String value) {
        putString(key, value);
    }
}
