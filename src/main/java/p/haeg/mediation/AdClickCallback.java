/*
 * Declares a lifecycle (start, pause, resume, stop, clear) plus value checks against a weakly held
 * WebView, for one string, a JSON array or a set, each with a simulate flag; found values are
 * reported through onValueFound.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Set;

import org.json.JSONArray;

public interface AdClickCallback {
    void clear();

    void pause();

    void resume();

    boolean checkArray(@NonNull WeakReference<WebView> webViewWeakReference, boolean simulate, @NonNull JSONArray values);

    boolean checkSet(@NonNull WeakReference<WebView> webViewWeakReference, boolean simulate, @NonNull Set<String> values);

    void checkString(@NonNull WeakReference<WebView> webViewWeakReference, boolean simulate, @NonNull String singleValue);

    void onValueFound(@Nullable WeakReference<WebView> webViewWeakReference, @Nullable String singleValue, boolean isShown);

    void start();

    void stop();
}
