/*
 * Identifies an ad by SDK, format and format type, with equality and hashing over those three
 * fields. The uuid is stored but not compared, and the session and tracking lookups always return
 * null.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AdKey {

    @Nullable
    public AdSdk sdk;
    @NotNull
    public AdFormat format;
    @Nullable
    public AdFormatType placement;
    @Nullable
    public UUID uuid;

    @Nullable
    public final UUID getUuid() {
        return this.uuid;
    }

    @Nullable
    public final AdRenderer2 getSession() {
        return null;
    }

    @Nullable
    public final TrackingInfo getTrackingInfo() {
        return null;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        AdKey cmp = o instanceof AdKey ? (AdKey) o : null;
        if (cmp != null) {
            // Fields are compared by identity, so two keys that differ only in uuid are equal.
            return this.sdk == cmp.sdk && this.format == cmp.format && this.placement == cmp.placement;
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        AdSdk sdk = this.sdk;
        int placementHash = 0;
        int hash = sdk != null ? sdk.hashCode() : 0;
        // Example: with a null sdk and placement, the result is (961 + format hash) * 31, so keys
        // equal under equals get equal hashes.
        hash = ((hash + 31) * 31 + this.format.hashCode()) * 31;
        AdFormatType placement = this.placement;
        if (placement != null) {
            placementHash = placement.hashCode();
        }
        return hash + placementHash;
    }
}
