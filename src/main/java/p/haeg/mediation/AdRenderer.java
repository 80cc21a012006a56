/*
 * Loads an ad into an optional container, reporting through a callback, then releases it.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdRenderer {
  void loadAd(@Nullable Object adContainer, @NotNull AdCallback3 callback);

  void release();
}
