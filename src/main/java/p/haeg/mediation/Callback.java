/*
 * Receives a request's outcome, an optional message and the parsed response.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Callback<T> {
    void onResult(@NonNull ConfigResult result, @Nullable String message, @Nullable T response);
}
