/*
 * Receives an ad's events, URIs and web view URLs, each possibly null, plus its dismissal.
 */
package p.haeg.mediation;

import android.net.Uri;

import androidx.annotation.Nullable;

public interface AdActionListener {
    void onEventReceived(@Nullable SafeCallable event);
    void onUriReceived(@Nullable Uri uri);
    void onUrlReceived(@Nullable String webViewUrl);
    void onDismissed();
}
