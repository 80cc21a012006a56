/*
 * Callback that receives one player-info result, which may be null.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;

public interface AdCallback3 {
    void onResult(@Nullable PlayerInfo playerInfo);
}
