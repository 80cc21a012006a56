/*
 * Receives results: a success carries a network tag, an ad unit and a nullable ad, and an error
 * carries a tag, a code and an optional message.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface AdCallback<T> {

     void onSuccess(@NonNull String adNetworkTag, String adNetworkAdUnit, @Nullable T ad);

     void onError(String adNetworkTag, int errorCode, @Nullable String message);

}
