/*
 * Carries the outcome of one ad operation. The success flag, ad object type and source are fixed
 * at construction, while the payload can be attached later through setPayload.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AdResultHolder {

    public final boolean success;
    /**
     * Stays null until setPayload is called, and it is the only field that can change after
     * construction.
     */
    @Nullable
    public Object payload;

    @NonNull
    public final AdObjectType adType;

    @NonNull
    public final Object source;

    public AdResultHolder(boolean success, @NonNull AdObjectType adType, @NonNull Object source) {
        this.success = success;
        this.adType = adType;
        this.source = source;
    }

    @NonNull
    public Object getSource() {
        return source;
    }

    @Nullable
    public Object getPayload() {
        return payload;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setPayload(@Nullable Object payload) {
        this.payload = payload;
    }

}
