/*
 * Static helpers used across the mediation code. They check whether classes are present, with a
 * cache that is built on first use, and hash strings to MD5 hex. They run work on the main thread
 * or hand it to AdExecutor. They decode Base64 and gzip payloads and pull URLs out of text. They
 * make the random draws that decide whether an ad is sampled, sort reflected fields and values
 * into simple and SDK types, and close an ad activity in steps, with a follow-up task timed around
 * the close.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class AdUtils {
    /**
     * Stays null until the first isClassPresentCached call builds it with SdkSession's
     * version-changed flag. From then on every cached lookup shares it.
     */
    public static ClassNameCache classCache = null;

    public static final Set<Class<?>> SIMPLE_TYPES = buildSimpleTypeSet();

    /**
     * A cached name is answered from the cache. Otherwise Class.forName loads and initializes the
     * class and the outcome is stored either way, so a class found missing once is reported
     * missing from the cache on later calls.
     */
    public static boolean isClassPresentCached(@NonNull String className) {
        if (classCache == null) {
            classCache = new ClassNameCache(SdkSession.INSTANCE.isSdkVersionChanged());
        }
        try {
            if (classCache.isCached(className)) {
                return classCache.isPresent(className);
            } else {
                Class.forName(className);
                classCache.setPresent(className, true);
                return true;
            }
        } catch (ClassNotFoundException e) {
            classCache.setPresent(className, false);
            return false;
        }
    }

    /**
     * Tries to load the class on every call, with nothing cached.
     */
    public static boolean isClassPresent(@NonNull String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Each digest byte is masked with 0xFF so a negative byte is not sign-extended, then padded to
     * two hex digits: byte 0x0a gives "a" and then "0a". The result is 32 lowercase hex
     * characters, or "" if MD5 is not available.
     */
    public static String md5(String aString) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            md.update(aString.getBytes());

            byte[] messageDigest = md.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                while (h.length() < 2)
                    h.insert(0, "0");
                hexString.append(h);
            }

            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * On the main thread the runnable runs inline and its exceptions are logged here. Off the main
     * thread it is handed to AdExecutor and this returns at once, outside this try/catch.
     */
    public static void runSafely(@NonNull Runnable runnable) {
        if (isMainThread()) {
            try {
                runnable.run();
            } catch (Exception e) {
                Logger2.log(e);
            }
        } else {
            AdExecutor.getInstance().execute(runnable);
        }
    }

    public static void runDelayed(@NonNull Runnable runnable, long delay) {
        AdExecutor.getInstance().executeDelayed(runnable, delay);
    }

    public static void postToMainThread(@NonNull Runnable runnable) {
        // Makes a new main-looper Handler on every call; the runnable always runs later, even when
        // the caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postToMainThreadDelayed(@NonNull Runnable runnable, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
    }

    /** A flag that is unset (null) counts as false. */
    public static boolean isTrue(@Nullable Boolean value) {
        return value != null && value;
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().isCurrentThread();
    }

    public static final Pattern URL_PATTERN = Pattern.compile(
            "((https?|ftp|gopher|telnet|file|Unsure|http):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)",
            Pattern.CASE_INSENSITIVE);

    @NonNull
    public static Set<String> extractUrls(@NonNull String input) {
        // Duplicates collapse and the order of the matches is lost.
        Set<String> result = new HashSet<String>();
        Matcher matcher = URL_PATTERN.matcher(input);
        while (matcher.find())
            result.add(matcher.group(0));
        return result;
    }

    @Nullable
    public static String decodeBase64(@Nullable String data) {
        // Any decoding failure, such as malformed Base64, is logged and gives null.
        try {
            String output = new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
            return output;
        } catch (Exception e) {
            Logger2.log(e);
        }
        return null;
    }

    @Nullable
    public static String decodeBase64Gzip(@Nullable String data) {
        try {
            // If gunzip returns null for corrupt data, the String constructor throws and this also
            // returns null.
            return new String(gunzip(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger2.log(e);
            return null;
        }
    }

    /**
     * Reads 1 KB at a time until the stream ends. Data that is not gzip raises an IOException and
     * gives null rather than an exception.
     */
    public static byte[] gunzip(byte[] compressedData) {
        try (ByteArrayInputStream bis = new ByteArrayInputStream(compressedData);
             GZIPInputStream gis = new GZIPInputStream(bis);
             ByteArrayOutputStream bos = new ByteArrayOutputStream()) {

            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = gis.read(buffer)) > 0) {
                bos.write(buffer, 0, bytesRead);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * nextFloat is in [0, 1), so rate 1 always passes and rate 0.25 passes about a quarter of the
     * time. Because of the <=, rate 0 still passes when the draw is exactly 0.
     */
    public static boolean rollChance(float rate) {
        Random random = new Random();
        return (random.nextFloat() <= rate);
    }

    /**
     * The rate is unboxed for the comparison, so it must not be null.
     */
    public static boolean rollChanceDouble(Double rate) {
        Random random = new Random();
        return (random.nextFloat() <= rate);
    }

    /** Whether the publisher's configuration lists this network; a configuration that names none allows all. */
    public static boolean isSdkInConfig(@Nullable Collection<AdSdk> sdks, @NonNull AdSdk sdk) {
        return sdks == null || sdks.contains(sdk);
    }

    /** Whether the publisher's configuration lists this format; a configuration that names none allows all. */
    public static boolean isFormatAllowed(@Nullable Collection<AdFormat> formats, @NonNull AdFormat format) {
        return formats == null || formats.contains(format);
    }

    /**
     * In experiment sampling the single "e_r" rate applies to every format. Otherwise banners,
     * natives and the full-screen formats each use their own block-list rate, and any other format
     * gets 0, which passes only on a draw of exactly 0.
     */
    public static boolean shouldShowAd(AdFormat adFormat) {
        if (RemoteConfig.instance.isExpSample()) {
            return rollChanceDouble(SdkConfigHolder.INSTANCE.getSdkConfigProvider().getDouble("e_r"));
        }

        double adTypeRate = switch (adFormat) {
            case BANNER -> SdkConfigHolder.INSTANCE.getBlockListProvider().getDouble("bannerRate");
            case NATIVE -> SdkConfigHolder.INSTANCE.getBlockListProvider().getDouble("nativeRate");
            case SPLASH_SCREEN, REWARDED, REWARDED_INTERSTITIAL, INTERSTITIAL -> SdkConfigHolder.INSTANCE.getBlockListProvider().getDouble("fullscreenRate");
            default -> 0;
        };

        return rollChanceDouble(adTypeRate);
    }

    /**
     * Includes the "Caused by" chain that printStackTrace writes.
     */
    public static String stackTraceToString(@NonNull Throwable tx) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tx.printStackTrace(pw);
        String sStackTrace = sw.toString(); // stack trace as a string
        return sStackTrace;
    }

    /**
     * True when the field's declared type is simple but the value's class differs; for example, an
     * int field holding an Integer gives true, since int.class != Integer.class.
     */
    public static boolean isCustomTypePair(Class<?> fieldType, Class<?> valueType) {
        return fieldType != valueType && isSimpleType(fieldType);
    }

    public static boolean isSimpleType(Class<?> type) {
        return SIMPLE_TYPES.contains(type);
    }

    /**
     * Enums count as simple values even though they are not in the set.
     */
    public static boolean isSimpleValue(@NonNull Object value) {
        return SIMPLE_TYPES.contains(value.getClass()) || value.getClass().isEnum();
    }

    /**
     * Primitive and array field types have no Package, so they always give false.
     */
    public static boolean isSdkFieldType(@NonNull Field field) {
        Package pkg = field.getType().getPackage();
        return pkg != null && pkg.getName() != null && (pkg.getName().startsWith("com.appharbr") || pkg.getName().startsWith("p.haeg."));
    }

    /**
     * Lookups are by exact class, so a subclass or any type not added here does not count as
     * simple.
     */
    public static Set<Class<?>> buildSimpleTypeSet() {
        Set<Class<?>> ret = new HashSet<>();
        ret.add(Boolean[].class);
        ret.add(Boolean.class);
        ret.add(boolean[].class);
        ret.add(boolean.class);
        ret.add(Character[].class);
        ret.add(Character.class);
        ret.add(char.class);
        ret.add(Byte[].class);
        ret.add(Byte.class);
        ret.add(byte[].class);
        ret.add(byte.class);
        ret.add(Short[].class);
        ret.add(Short.class);
        ret.add(short[].class);
        ret.add(short.class);
        ret.add(Integer[].class);
        ret.add(Integer.class);
        ret.add(int[].class);
        ret.add(int.class);
        ret.add(Long[].class);
        ret.add(Long[][].class);
        ret.add(Long.class);
        ret.add(long[].class);
        ret.add(long.class);
        ret.add(Float[].class);
        ret.add(Float.class);
        ret.add(float[].class);
        ret.add(float.class);
        ret.add(Double[].class);
        ret.add(Double.class);
        ret.add(double[].class);
        ret.add(double.class);
        ret.add(Void.class);
        ret.add(void.class);
        ret.add(Class.class);
        ret.add(Class[].class);
        ret.add(String.class);
        ret.add(BigInteger.class);
        ret.add(BigDecimal.class);
        ret.add(AtomicBoolean.class);
        ret.add(AtomicInteger.class);
        ret.add(AtomicLong.class);
        return ret;
    }

    /**
     * The third argument acts as an end index, not a count: ("abcdef", 2, 4) gives "cd". A start
     * beyond that end makes substring throw. Empty input or a negative start returns the input
     * unchanged.
     */
    @NonNull
    public static String safeSubstring(@NonNull String input, int startIndex, int length) {
        if (!TextUtils.isEmpty(input) && startIndex >= 0) {
            return input.substring(startIndex, Math.min(length, input.length()));
        } else {
            return input;
        }
    }

    /**
     * A null or empty array means no restriction, so anything matches; otherwise membership uses
     * equals.
     */
    public static <T> boolean arrayContains(@Nullable T[] items, T item) {
        // If the items array is null or empty, allow the operation to proceed.
        if (items == null || items.length < 1) {
            return true;
        }
        return Arrays.asList(items).contains(item);
    }

    /**
     * An activity that is already gone gets its post task run right away. When not immediate, the
     * post task is scheduled before the close starts. When immediate, it runs after finish, or as
     * soon as a later check finds the activity gone. The close is onBackPressed first, then finish
     * after a 300 delay.
     */
    public static void finishActivitySafely(WeakReference<Activity> activityWeakRef, @Nullable Task postTask, boolean immediate) {
        // If the activity is destroyed or finishing by this point, return.
        if (isActivityInvalid(activityWeakRef, null)) {
            scheduleTask(postTask, 0);
            return;
        }

        // Schedule post task execution immediately if 'immediate' is false.
        if (!immediate) {
            scheduleTask(postTask, 0);
        }

        // Execute the transition on the main thread.
        runSafely(() -> {
            // If the activity is destroyed or finishing upon main thread execution, return.
            if (isActivityInvalid(activityWeakRef, immediate ? postTask : null)) {
                return;
            }

            activityWeakRef.get().onBackPressed();

            // Add a delay to finish the activity after onBackPressed.
            runDelayed(() -> {
                // If the activity is destroyed or finishing during this delay, return.
                if (isActivityInvalid(activityWeakRef, immediate ? postTask : null)) {
                    return;
                }

                try {
                    if (activityWeakRef.get() != null) {
                        activityWeakRef.get().finish();

                        // If immediate, run the post task.
                        if (immediate) {
                            scheduleTask(postTask, 0);
                        }
                        // Cleared so that any later check on this reference sees the activity as
                        // gone.
                        activityWeakRef.clear();
                    }
                } catch (Throwable t) {
                    Logger2.log(t);
                }
            }, 300);
        });
    }

    /**
     * Invalid when the reference or its activity is null, or the activity is destroyed or
     * finishing. A given post task is scheduled only in that case, so callers pass it only at the
     * check that should trigger it.
     */
    public static boolean isActivityInvalid(WeakReference<Activity> activityWeakRef, @Nullable Task postTask) {
        boolean isInvalid = (activityWeakRef == null || activityWeakRef.get() == null || activityWeakRef.get().isDestroyed() || activityWeakRef.get().isFinishing());
        handleActivityState(activityWeakRef, isInvalid);
        if (isInvalid && postTask != null) {
            scheduleTask(postTask, 0);
        }
        return isInvalid;
    }

    public static void handleActivityState(WeakReference<Activity> activityWeakRef, boolean isInvalid) {
    }

    /**
     * A null task is ignored; the delay is in milliseconds.
     */
    public static void scheduleTask(@Nullable Task postTask, int delay) {
        if (postTask != null) {
            AdExecutor.getInstance().scheduleInBackground(postTask, delay, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * True only for a process with foreground importance that has this name and this app's own
     * pid; a missing context, name or process list gives false.
     */
    public static boolean isProcessForeground(@Nullable Context context, @Nullable String processName) {
        if (context == null || TextUtils.isEmpty(processName))
            return false;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null)
            return false;

        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null || appProcesses.isEmpty())
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && !TextUtils.isEmpty(appProcess.processName)
                    && processName.equals(appProcess.processName)
                    && appProcess.pid == android.os.Process.myPid()) {
                return true;
            }
        }

        return false;
    }
}
