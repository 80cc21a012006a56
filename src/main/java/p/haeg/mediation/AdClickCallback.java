/*
 * Declares a lifecycle (onLoadComplete, onTimeout, onReload, onStateReset, onClosed) plus value
 * checks against a weakly held WebView, for one string, a JSON array or a set, each with a simulate
 * flag; found values are reported through onLocationChanged.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Set;

import org.json.JSONArray;

public interface AdClickCallback {
    void onClosed();

    void onTimeout();

    void onReload();

    boolean onEntriesUpdated(@NonNull WeakReference<WebView> webViewWeakReference, boolean simulate, @NonNull JSONArray values);

    boolean onEntriesUpdated(@NonNull WeakReference<WebView> webViewWeakReference, boolean simulate, @NonNull Set<String> values);

    void onEntriesUpdated(@NonNull WeakReference<WebView> webViewWeakReference, boolean simulate, @NonNull String singleValue);

    void onLocationChanged(@Nullable WeakReference<WebView> webViewWeakReference, @Nullable String singleValue, boolean isShown);

    void onLoadComplete();

    void onStateReset();
}
