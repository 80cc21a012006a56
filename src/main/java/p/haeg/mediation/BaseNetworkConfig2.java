/*
 * Network-level config that parses the endpoint, prebid, auction, web-view and content-id ("cid")
 * sections from rootJson with Gson. It also serves player configs through the inherited
 * getPlayerConfigFor. findMatchingCid picks which content-id config fits a given ad object and
 * keeps it in activeCidConfig, so later lookups try it first. getCurrentCid exposes that choice.
 * parseAll must run before findMatchingCid, because the cid loop reads the list that parseCidList
 * creates.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseNetworkConfig2 extends PlayerConfigs implements AdConfigHolder3, JsonConfigSource {
    public RefGenericConfigAdNetworksDetails endpointConfig;

    public AdConfigBody prebidConfig = new AdConfigBody();
    public RefStringConfigAdNetworksDetails auctionConfig;

    public RefJsonConfigAdNetworksDetails jsonConfig;
    public RefGenericConfigAdNetworksDetails webViewConfig;
    /**
     * Volatile, so getCurrentCid, which does not lock, sees the config that findMatchingCid last
     * chose.
     */
    public volatile RefStringConfigAdNetworksDetails activeCidConfig;
    public List<RefStringConfigAdNetworksDetails> cidConfigs;

    public final Gson gson = new GsonBuilder().create();

    public JSONObject rootJson = new JSONObject();

    public final AdObjectType source;

    public BaseNetworkConfig2(AdObjectType source, @Nullable JSONObject rootJson, String propName) {
        super(rootJson, propName);
        this.source = source;
    }
    /**
     * A config matches when the string extracted with it is non-empty and contains that config's
     * own key. The active config is tried first and its old raw data is cleared. Then each list
     * entry is tried in order, and each becomes active as it is tried. For example, with list [A,
     * B] where only B matches, B becomes active and is tried first next time. When nothing
     * matches, the return is null and the last entry tried stays active.
     */
    @Nullable
    public String findMatchingCid(Object adObject,
                                  AdSdk adSdk,
                                  AdFormat adFormat) {
        // The lock keeps the check-and-reassign of activeCidConfig and its raw data consistent
        // across concurrent callers.
        synchronized (this) {
            if (activeCidConfig != null) {
                activeCidConfig.setCidRawData(null);
                ReflectionResult<String> result = AdDataExtractor.extract(
                        source,
                        adObject,
                        activeCidConfig.getKey(),
                        false,
                        activeCidConfig.getMl(),
                        activeCidConfig.getActualMd(adSdk, adFormat)
                );
                if (result != null && !TextUtils.isEmpty(result.getObject()) && result.getObject().contains(activeCidConfig.getKey())) {
                    activeCidConfig.setCidRawData(result.getObject());
                    return result.getObject();
                }
            }
            for (RefStringConfigAdNetworksDetails pickCidConfig : cidConfigs) {
                activeCidConfig = pickCidConfig;
                ReflectionResult<String> result = AdDataExtractor.extract(
                        source,
                        adObject,
                        activeCidConfig.getKey(),
                        false,
                        activeCidConfig.getMl(),
                        activeCidConfig.getActualMd(adSdk, adFormat)
                );
                if (result != null && !TextUtils.isEmpty(result.getObject()) && result.getObject().contains(activeCidConfig.getKey())) {
                    activeCidConfig.setCidRawData(result.getObject());
                    return result.getObject();
                }
            }
            return null;
        }
    }

    @Nullable
    public RefStringConfigAdNetworksDetails getCurrentCid() {
        return activeCidConfig;
    }

    public RefGenericConfigAdNetworksDetails getEndpointConfig() {
        return endpointConfig;
    }


    public RefStringConfigAdNetworksDetails getAuctionConfig() {
        return auctionConfig;
    }

    @Override
    @NonNull
    public AdConfigBody getPrebidConfig() {
        return prebidConfig;
    }

    @Nullable
    public RefJsonConfigAdNetworksDetails getJsonConfig() {
        return jsonConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    /**
     * Unlike the other parsers, this one leaves auctionConfig null when "iab_auction_id" is
     * absent.
     */
    public final void parseAuctionConfig() {
        JSONObject auctionIdConfig = rootJson.optJSONObject("iab_auction_id");
        if (auctionIdConfig != null) {
            auctionConfig = gson.fromJson(auctionIdConfig.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    /**
     * Always replaces the list, even when "cid" is missing, which gives an empty list. If element
     * i is not an object, the loop stops and keeps entries 0 to i-1.
     */
    public void parseCidList() {
        cidConfigs = new ArrayList<>();
        JSONArray cidJsonArray = rootJson.optJSONArray("cid");
        if (cidJsonArray == null) {
            return;
        }
        try {
            for (int i = 0; i < cidJsonArray.length(); i++) {
                cidConfigs.add(gson.fromJson(cidJsonArray.getJSONObject(i).toString(), RefStringConfigAdNetworksDetails.class));
            }
        } catch (JSONException ignored) {

        }
    }

    public void parseEndpointConfig() {
        JSONObject endpointConfigJson = rootJson.optJSONObject("ep");
        if (endpointConfigJson == null) {
            endpointConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        endpointConfig = gson.fromJson(endpointConfigJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    /**
     * Fills the cid list and four single sections, each independent of the others.
     */
    public void parseAll() {
        parseCidList();
        parseWebViewConfig();
        parseEndpointConfig();
        parsePrebidConfig();
        parseAuctionConfig();
    }

    /**
     * Keeps the default AdConfigBody created at field initialisation when "prebid" is absent, so
     * getPrebidConfig returns an object.
     */
    public final void parsePrebidConfig() {
        final JSONObject prebidObject = rootJson.optJSONObject("prebid");
        if (prebidObject != null) {
            prebidConfig = gson.fromJson(prebidObject.toString(), AdConfigBody.class);
        }
    }

    public void parseWebViewConfig() {
        JSONObject wvJson = rootJson.optJSONObject("wv");
        if (wvJson == null) {
            webViewConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        webViewConfig = gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    @Override
    public @NonNull RefPlayerConfigBase getPlayerConfig(@NotNull AdMarkupType2 adMarkupType2, @NotNull PlayerConfigOwner owner) {
        return getPlayerConfigFor(adMarkupType2, owner);
    }

}
