/*
 * Contract for a component that can be started, stopped and queried for its state, and that is
 * told the block reasons found for each WebView.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdBlockReason;

import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * Receives the ad block reasons found for WebViews.
 */
public interface WebViewBlocker {

    void start();

    void stop();

    boolean isEnabled();

    boolean isBlocking();

    void onBlockReasons(@NonNull WeakReference<WebView> webViewRef, @NonNull Set<AdBlockReason> blockReasons);

    /**
     * Passes both the new and the previous reason sets, and the WebView arrives as a
     * WeakReference, so holding it does not keep the view alive.
     */
    void onBlockReasonsChanged(@NonNull WeakReference<WebView> webViewRef, @NonNull Set<AdBlockReason> newBlockReasonsSet, @NonNull Set<AdBlockReason> oldBlockReasonsSet);

}
