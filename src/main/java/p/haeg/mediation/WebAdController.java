/*
 * Control surface for an ad WebView. It attaches a view held by weak reference, loads markup or
 * content into it, and sets verification scripts with a completion task. It also configures the
 * timeout, listener and result callback, and drives the pause, resume, stop and dispose lifecycle.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;

public interface WebAdController {
  void attachWebView(@Nullable WeakReference<WebView> adContainerRef);

  void loadMarkup(@Nullable WeakReference<WebView> adContainerRef, @NonNull String markup);

  void loadContent(
      @Nullable WeakReference<WebView> adContainerRef,
      @Nullable String content,
      boolean isSameViewLoaded);

  void setUrl(@Nullable String url);

  void setVerificationScripts(
      @Nullable WeakReference<WebView> adContainerRef,
      @NonNull List<BlockMatch> scripts,
      @NonNull Task runnable);

  /**
   * Like setVerificationScripts, but with flags for reset and injection, and the task may be null.
   */
  void setVerificationScriptsWithFlags(
      @Nullable WeakReference<WebView> adContainerRef,
      @NonNull List<BlockMatch> scripts,
      boolean needReset,
      boolean needInject,
      @Nullable Task runnable);

  void setTimeout(long ms);

  void setListener(@NonNull AdLifecycleListener listener);

  void setCallback(@NonNull ResultCallback<String> resultCallback);

  void pause();

  void resume();

  void stop();

  void dispose();
}
