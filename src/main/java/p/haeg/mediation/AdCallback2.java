/*
 * Single-method callback that receives an ad result update, possibly null.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;

public interface AdCallback2 {
    void onUpdate(@Nullable AdResult2 result);
}
