/*
 * Single-method callback that receives a result of type R, which may be null.
 */
package p.haeg.mediation;

import androidx.annotation.Nullable;

public interface ResultCallback2<R> {
    void onResult(@Nullable R r);
}
