/*
 * A lazily created singleton that reads IronSource-specific reflection settings. When the SDK is
 * ready and IronSource is on the classpath, init reads the remote "lp" config for the current
 * IronSource adapter version, gets an SDK object through a static no-argument call, and loads an
 * enum class and a field name. mapToEnum then reads that field from a given object's class
 * hierarchy. init runs in the constructor and again from getSdkInstance while sdkInstance is null,
 * so a tracker created before the SDK was ready can fill itself in later.
 */
package p.haeg.mediation;

import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;

import org.json.JSONObject;

public class ActivityTracker {

    public static ActivityTracker instance;

    public static final Object lock = new Object();

    public ActivityTracker() {
        init();
    }

    /**
     * Created at most once under lock; the constructor runs init immediately.
     */
    public static ActivityTracker getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }
        return instance;
    }

    public boolean initialized = false;
    public Object sdkInstance;
    public Class<? extends Enum<?>> enumClass;
    public String enumFieldName;
    public Long loadTimeout = 0L;

    public @Nullable Object getSdkInstance() {
        if (sdkInstance == null) {
            init();
        }

        return sdkInstance;
    }

    public final void init() {
        // Returning here leaves initialized false, and a later getSdkInstance call tries again.
        if (!RemoteConfig.INSTANCE.getSdkReady().get()) {
            return;
        }

        if (!AdUtils.isClassPresentCached("com.ironsource.mediationsdk.IronSource")) {
            return;
        }

        String adapterVersion = AdConfigManager.getInstance().getAdapterVersion(AdSdk.IRONSOURCE);

        try {
            JSONObject lpConfig = SdkConfigHolder.INSTANCE.getSdkConfigProvider().getObject("lp");

            // If any config level is missing, optJSONObject returns null and the next call throws
            // NullPointerException. The catch below logs it and initialized stays false.
            JSONObject platformEntry = lpConfig.optJSONObject("v").optJSONObject(adapterVersion);
            JSONObject sdkTrackerConfig = platformEntry.optJSONObject("st");
            sdkInstance = ReflectionHelper.callStaticNoArg("com.ironsource.mediationsdk", sdkTrackerConfig.optString("c"), sdkTrackerConfig.optString("m"));

            JSONObject enumStateConfig = platformEntry.optJSONObject("es");
            enumClass = (Class<? extends Enum<?>>) Class.forName("com.ironsource." + enumStateConfig.optString("c"));
            enumFieldName = enumStateConfig.optString("p");
            // A missing "at" value gives a timeout of 0.
            loadTimeout = lpConfig.optLong("at", 0);
            initialized = true;
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }


    public @Nullable Enum<?> mapToEnum(@Nullable Object iSBannerSize) {
        Enum<?> result = null;
        if (iSBannerSize != null && enumClass != null && enumFieldName != null) {
            // The search starts one superclass above the object's class and then falls back to the
            // whole chain from the object's own class.
            result = ReflectionHelper.findFieldValueInAncestors(iSBannerSize, enumFieldName, 1, enumClass);
        }
        return result;
    }
}
