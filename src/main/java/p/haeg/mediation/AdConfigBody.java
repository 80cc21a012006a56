/*
 * Holds one ad network's configuration as Gson reads it from JSON: each field is filled from the
 * key named in its @SerializedName, and the getters return the values as they are. The class has
 * an implicit no-argument constructor, so Gson runs the field initializers. As a result the two
 * list fields are empty lists, not null, when their keys are absent, while every other field stays
 * null in that case. Callers must null-check each getter except getAdapters.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AdConfigBody {

    @SerializedName("adapters")
    @NotNull
    public final List<String> adapters = CollectionsKt.emptyList();

    @SerializedName("p_uuid")
    @Nullable
    public RefGenericConfigAdNetworksDetails pUuid;

    @SerializedName("p_data")
    @Nullable
    public RefGenericConfigAdNetworksDetails pData;

    @SerializedName("ad_uuid")
    @Nullable
    public RefGenericConfigAdNetworksDetails adUuid;

    @SerializedName("wv")
    @Nullable
    public RefGenericConfigAdNetworksDetails webView;

    @SerializedName("ad_data")
    @Nullable
    public RefJsonConfigAdNetworksDetails adData;

    @SerializedName("a_dialog")
    @Nullable
    public RefGenericConfigAdNetworksDetails adDialog;

    /**
     * Holds the delay, timeout and multiplier settings that a dynamic poller reads; it is null
     * when "adpc" is missing.
     */
    @Nullable
    @SerializedName("adpc")
    public RefDynamicPollerConfigAdNetworksDetails adPoller;

    @SuppressWarnings("unused")
    @SerializedName("ad_uuid_regex_list")
    @NotNull
    public final List<RefStringConfigAdNetworksDetails> adUuidRegexList = CollectionsKt.emptyList();

    @Nullable
    public final RefDynamicPollerConfigAdNetworksDetails getAdPoller() {
        return adPoller;
    }

    @Nullable
    public final RefJsonConfigAdNetworksDetails getAdData() {
        return adData;
    }

    @Nullable
    public final RefGenericConfigAdNetworksDetails getAdUuid() {
        return adUuid;
    }

    @NotNull
    public final List<String> getAdapters() {
        // Returns the stored list itself, so callers see the same instance Gson assigned.
        return adapters;
    }

    @Nullable
    public final RefGenericConfigAdNetworksDetails getAdDialog() {
        return adDialog;
    }

    @Nullable
    public final RefGenericConfigAdNetworksDetails getPData() {
        return pData;
    }

    @Nullable
    public final RefGenericConfigAdNetworksDetails getPUuid() {
        return pUuid;
    }

    @Nullable
    public final RefGenericConfigAdNetworksDetails getWebView() {
        return webView;
    }
}
