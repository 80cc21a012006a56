/*
 * Searches an activity's view hierarchy, starting at the decor view's root, for the first view
 * whose class matches a list of strings, either by package prefix or by exact class name. Both
 * searches are pre-order and depth-first: a view is tested before its children, children are
 * visited in index order, and the first hit ends the search. A null or empty list, or a missing
 * root, gives null.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ViewFinder {
    @Nullable
    public static View getRootView(@Nullable Activity activity) {
        View view = null;
        if (activity == null) {
            return null;
        }
        try {
            // Any exception here, such as one from a null window, is logged and yields null
            // instead of propagating.
            view = activity.getWindow().getDecorView().getRootView();
        } catch (Exception e) {
            Logger2.log(e);
        }
        return view;
    }

    @Nullable
    public static View findByPackagePrefix(@Nullable Activity activity, @Nullable String[] values) {
        // Checked before the activity is touched, so an empty list never walks the tree.
        if (values == null || values.length < 1) {
            return null;
        }
        View rootView = getRootView(activity);
        if (rootView == null) {
            return null;
        }
        return findInTreeByPackagePrefix(rootView, values);
    }

    @Nullable
    public static View findByClassName(@Nullable Activity activity, @Nullable String[] values) {
        if (values == null || values.length < 1) {
            return null;
        }
        View rootView = getRootView(activity);
        if (rootView == null) {
            return null;
        }
        return findInTreeByClassName(rootView, values);
    }

    @Nullable
    public static View findInTreeByPackagePrefix(@Nullable View view, @NonNull String[] values) {
        if (view == null) {
            return null;
        }
        // A class with no package gives null, so the view itself cannot match, but its children
        // are still searched.
        String packageName = view.getClass().getPackage() != null ? view.getClass().getPackage().getName() : null;
        if (!TextUtils.isEmpty(packageName)) {
            for (String value : values) {
                // A plain prefix test: "com.example" matches the package "com.example.ads", but
                // also "com.examples".
                if (packageName.startsWith(value)) {
                    return view;
                }
            }
        }
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        // Recursion depth equals the depth of the view hierarchy.
        for (int i = 0; i < group.getChildCount(); ++i) {
            View foundView = findInTreeByPackagePrefix(group.getChildAt(i), values);
            if (foundView != null) {
                return foundView;
            }
        }
        return null;
    }

    @Nullable
    public static View findInTreeByClassName(@Nullable View view, @NonNull String[] values) {
        if (view == null) {
            return null;
        }
        // getName returns the binary name, so a nested class must be listed as "a.b.Outer$Inner".
        String className = view.getClass().getName();
        if (!TextUtils.isEmpty(className)) {
            for (String value : values) {
                // An exact, case-sensitive match, with no prefix or subclass matching.
                if (value.equals(className)) {
                    return view;
                }
            }
        }
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); ++i) {
            View foundView = findInTreeByClassName(group.getChildAt(i), values);
            if (foundView != null) {
                return foundView;
            }
        }
        return null;
    }
}
