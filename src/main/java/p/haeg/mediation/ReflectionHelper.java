/*
 * Static reflection helpers. They read named fields from an object or its ancestors, find fields
 * by name or by type name, call static no-argument methods by class name, find the first unpaused
 * Activity, and collect fields across a class hierarchy with filters. Most helpers log or swallow
 * failures and return null, so callers must handle null. Field collection stops at class names in
 * skipClassNames and can skip Context objects entirely.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.MessageQueue;
import android.os.Trace;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class ReflectionHelper {

	/**
	 * Hierarchy walks in getFieldsUpTo stop when a class's exact name is in this set; only exact
	 * names match, so subclasses of these types are not stopped.
	 */
	public static final Set<String> skipClassNames = ReflectionHelper.buildSkipClassNames();
	public static final Set<String> skipSystemClasses = buildSkipSystemClasses();
	/**
	 * Checked once so that the instanceof test in isContextOrActivity runs only when AppCompat is
	 * present.
	 */
	public static final boolean hasAppCompat = AdUtils.isClassPresentCached("androidx.appcompat.app.AppCompatActivity");

	public static Set<String> buildSkipClassNames() {
		Set<String> set = new HashSet<>();
		set.add(View.class.getName());
		set.add(TelephonyManager.class.getName());
		set.add(Intent.class.getName());
		set.add(Method.class.getName());
		set.add(Logger.class.getName());
		set.add(Trace.class.getName());
		set.add(Sensor.class.getName());
		return set;
	}

	public static Set<String> buildSkipSystemClasses() {
		Set<String> set = new HashSet<>();
		set.add(MessageQueue.class.getName());
		return set;
	}

	@Nullable
	public static <T> T getFieldValue(@NonNull Object source, @NonNull String fieldName, @NonNull Class<T> targetType) {
		try {
			Field field = source.getClass().getDeclaredField(fieldName);
			field.setAccessible(true);
			Object result = field.get(source);
			if (targetType.isInstance(result)) {
				return targetType.cast(result);
			}
		} catch (IllegalAccessException | TypeNotPresentException | NoSuchFieldException e) {
			Logger2.logException(e);
		}
		return null;
	}

	@Nullable
	public static <T> T getSuperFieldValue(@NonNull Object source, @NonNull String fieldName, @NonNull Class<T> targetType) {
		try {
			// Looks exactly one superclass up, not further.
			Field field = source.getClass().getSuperclass().getDeclaredField(fieldName);
			field.setAccessible(true);
			Object result = field.get(source);
			if (targetType.isInstance(result)) {
				return targetType.cast(result);
			}
		} catch (IllegalAccessException | TypeNotPresentException | NoSuchFieldException e) {
			Logger2.logException(e);
		}
		return null;
	}

	@Nullable
	public static <T> T findFieldValueInAncestors(@NonNull Object source, @NonNull String fieldName, int offset, @NonNull Class<T> targetType) {

		T offsettedClass = null;
		Class<?> clazz = source.getClass();
		// Example: with offset 1 on C extends B extends A, B's declared field is read. If the
		// offset passes Object, clazz becomes null and readDeclaredField returns null through its
		// catch.
		for (int i = 0; i < offset; i++) {
			if (clazz != null) {
				clazz = clazz.getSuperclass();
			} else {
				break;
			}
		}
		offsettedClass = readDeclaredField(source, clazz, fieldName, targetType);

		if (offsettedClass != null) {
			return offsettedClass;
		}

		// The fallback scans from the object's own class upward, through at most 11 classes (count
		// runs from 0 to 10).
		clazz = source.getClass();
		int count = 0;
		int maxAncestorCount = 10;

		while (clazz != null && count <= maxAncestorCount) {
			T value = readDeclaredField(source, clazz, fieldName, targetType);
			if (value != null) {
				return value;
			}
			clazz = clazz.getSuperclass();
			count++;
		}
		return null;
	}

	@Nullable
	public static <T> T readDeclaredField(@NonNull Object source, @Nullable Class<?> clazz, @NonNull String fieldName, @NonNull Class<T> targetType) {
		try {
			// A null clazz throws NullPointerException here, which the catch turns into a null
			// result.
			Field field = clazz.getDeclaredField(fieldName);
			field.setAccessible(true);
			Object result = field.get(source);
			if (targetType.isInstance(result)) {
				return targetType.cast(result);
			}
		} catch (Exception ignored) {
			// swallow
		}
		return null;
	}

	/**
	 * Walks up the superclasses until the field is declared somewhere, and returns null once it
	 * passes Object.
	 */
	public static Field findDeclaredField(@NonNull Class<?> type, @NonNull String name) {
		while (true) {
			try {
				return type.getDeclaredField(name);
			} catch (NoSuchFieldException | OutOfMemoryError e) {
				type = type.getSuperclass();
				if (type == null) {
					return null;
				}
			}
		}
	}

	@Nullable
	public static Field findFieldByTypeName(@NonNull Class<?> clazz, @NonNull String typeName) {
		for (Field f : clazz.getDeclaredFields()) {
			// Only simple type names are compared, so types with the same simple name in different
			// packages match; the first declared field found wins.
			if (TextUtils.equals(f.getType().getSimpleName(), typeName)) {
				return f;
			}
		}
		return null;
	}


	@Nullable
	public static Object callStaticNoArg(@NonNull String packageName, @NonNull String className, @NonNull String methodName) {
		try {
			// Example: ("a.b", "C", "m") invokes a.b.C.m() statically. Any failure, including a
			// non-static method, is logged and gives null.
			Class<?> clazz = Class.forName(packageName + "." + className);
			Method method = clazz.getDeclaredMethod(methodName);
			return method.invoke(null);
		} catch (Exception e) {
			Logger2.logException(e);
			return null;
		}
	}

	@Nullable
	public static Activity getCurrentActivity() {
		try {
			Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
			Method currentActivityThreadMethod = activityThreadClass.getMethod("currentActivityThread");
			Object activityThread = currentActivityThreadMethod.invoke(null);
			Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
			activitiesField.setAccessible(true);
			Map<?, ?> activities = (Map<?, ?>) activitiesField.get(activityThread);
			if (activities == null) {
				return null;
			}
			// Returns the activity of the first record whose paused flag is false, in the map's
			// iteration order. These are framework-internal fields, and any missing one ends in
			// the caught exception and a null result.
			for (Object activityRecord : activities.values()) {
				Class<?> activityRecordClass = activityRecord.getClass();
				Field pausedField = activityRecordClass.getDeclaredField("paused");
				pausedField.setAccessible(true);
				if (!pausedField.getBoolean(activityRecord)) {
					Field activityField = activityRecordClass.getDeclaredField("activity");
					activityField.setAccessible(true);
					return (Activity) activityField.get(activityRecord);
				}
			}
		} catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException |
		         NoSuchMethodException | OutOfMemoryError | NoSuchFieldException ignored) {

		}
		return null;
	}

	@NonNull
	public static Field[] getFields(@Nullable Object instance, boolean primitivesOnly, boolean skipUiTypes) {
		// A depth of 10 covers up to 11 classes in the hierarchy.
		return getFieldsUpTo(instance, primitivesOnly, skipUiTypes, 10);
	}


	@NonNull
	public static Field[] getFieldsUpTo(@Nullable Object object, boolean primitivesOnly, boolean skipUiTypes, int maxHierarchyDepth) {
		if (object == null || (skipUiTypes && isContextOrActivity(object))) {
			return new Field[0];
		}

		List<Field> fieldList = new ArrayList<>();
		Class<?> clazz = object.getClass();
		int depth = 0;

		// The walk stops at the first skipped class name, so that class and all its superclasses
		// contribute no fields.
		while (clazz != null && depth <= maxHierarchyDepth && !isSkippedClass(clazz)) {
			try {
				fieldList.addAll(Arrays.asList(clazz.getDeclaredFields()));
			} catch (NoClassDefFoundError | OutOfMemoryError ignored) {
				//swallow
			}
			clazz = clazz.getSuperclass();
			depth++;
		}
		// true routes to filterSimpleFields, which removes simple-type fields; false removes the
		// fields that filterNonStringFields matches against String.
		if (primitivesOnly) {
			return filterSimpleFields(fieldList);
		} else {
			return filterNonStringFields(fieldList);
		}
	}

	public static boolean isContextOrActivity(@NonNull Object obj) {
		return obj instanceof Context || (hasAppCompat && obj instanceof AppCompatActivity);
	}

	public static boolean isSkippedClass(@Nullable Class<?> clazz) {
		return clazz == null || skipClassNames.contains(clazz.getName());
	}

	/** A value whose class is a skipped or system class (MessageQueue) is not walked into. */
	public static boolean isExcludedType(@NonNull Object value) {
		return isSkippedClass(value.getClass()) || skipSystemClasses.contains(value.getClass().getName());
	}

	public static boolean isPositive(int index) {
		return index > 0;
	}

	@NonNull
	public static Field[] filterSimpleFields(@NonNull List<Field> fields) {
		List<Field> filtered = new ArrayList<>();
		for (Field field : fields) {
			// Keeps only fields that AdUtils rates as neither a simple type nor an SDK field
			// type.
			if (!AdUtils.isSimpleType(field.getType()) && !AdUtils.isSdkFieldType(field)) {
				filtered.add(field);
			}
		}
		return filtered.toArray(new Field[0]);
	}

	@NonNull
	public static Field[] filterNonStringFields(@NonNull List<Field> fields) {
		List<Field> filtered = new ArrayList<>();
		for (Field field : fields) {
			if (!AdUtils.isCustomTypePair(field.getType(), String.class) && !AdUtils.isSdkFieldType(field)) {
				filtered.add(field);
			}
		}
		return filtered.toArray(new Field[0]);
	}

	/**
	 * Failures return null, which cannot be told apart from a field whose value is null.
	 */
	@Nullable
	public static Object readField(@NonNull Object source, Field field) {
		try {
			field.setAccessible(true);
			return field.get(source);
		} catch (IllegalAccessException | TypeNotPresentException | OutOfMemoryError e) {
			return null;
		}
	}

	public static void clearField(@NonNull Object source, @NonNull String fieldName) {
		try {
			// Only fields declared on the object's own class can be cleared; setting a primitive
			// field to null throws IllegalArgumentException, which is logged.
			Field field = source.getClass().getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(source, null);
		} catch (Exception e) {
			Logger2.logException(e);
		}
	}
}
