/*
 * Contract for objects that can render themselves as a non-null JSONObject.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public interface JsonConvertible {

    @NotNull
    JSONObject toJson();

}
