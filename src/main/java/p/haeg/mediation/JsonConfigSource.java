package p.haeg.mediation;

import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

/** A network config that says how to build the JSON picture of an ad (see AdMetadataJsonBuilder). */
public interface JsonConfigSource {
    @Nullable
    RefJsonConfigAdNetworksDetails getJsonConfig();
}
