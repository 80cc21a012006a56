/*
 * Maps the "banner" object of a network config into six Gson-mapped detail objects, read from the
 * "wv", "ba", "raw", "cid", "lat" and "res" keys. The constructor runs parseAll, so every field is
 * set when construction ends. A key that is missing or not an object yields a default-constructed
 * instance. Only the wv result has a getter; the other fields are public and are read directly.
 */
package p.haeg.mediation;

import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class NetworkConfigParser {
  public final Gson gson = new GsonBuilder().create();
  /**
   * The empty default lets a null input, or one without "banner", parse every section to its
   * defaults.
   */
  public JSONObject bannerJson = new JSONObject();
  public RefGenericConfigAdNetworksDetails bannerAssetConfig;
  public RefStringConfigAdNetworksDetails cidConfig;
  public RefStringConfigAdNetworksDetails latConfig;
  public RefGenericConfigAdNetworksDetails wvConfig;
  public RefGenericConfigAdNetworksDetails resourceConfig;
  public RefStringConfigAdNetworksDetails rawConfig;

  public NetworkConfigParser(@Nullable JSONObject data) {
    if (data != null && data.has("banner")) bannerJson = data.optJSONObject("banner");
    parseAll();
  }

  public RefGenericConfigAdNetworksDetails getWvConfig() {
    return wvConfig;
  }

  /**
   * Unlike the other parse methods this one is not final, so a subclass override would run from
   * parseAll during construction, before the subclass's own fields are set.
   */
  public void parseBanner() {
    JSONObject adConfig = bannerJson.optJSONObject("ba");
    if (adConfig == null) {
      this.bannerAssetConfig = new RefGenericConfigAdNetworksDetails();
    } else {
      this.bannerAssetConfig =
          gson.fromJson(adConfig.toString(), RefGenericConfigAdNetworksDetails.class);
    }
  }

  public final void parseCid() {
    JSONObject adConfig = bannerJson.optJSONObject("cid");
    if (adConfig == null) {
      this.cidConfig = new RefStringConfigAdNetworksDetails();
    } else {
      // Gson maps from JSON text, hence the toString round-trip.
      this.cidConfig = gson.fromJson(adConfig.toString(), RefStringConfigAdNetworksDetails.class);
    }
  }

  public final void parseLat() {
    JSONObject adConfig = bannerJson.optJSONObject("lat");
    if (adConfig == null) {
      this.latConfig = new RefStringConfigAdNetworksDetails();
    } else {
      this.latConfig = gson.fromJson(adConfig.toString(), RefStringConfigAdNetworksDetails.class);
    }
  }

  /**
   * Each parser writes its own field from bannerJson alone, so the order carries no dependency.
   */
  public final void parseAll() {
    parseWv();
    parseBanner();
    parseRaw();
    parseCid();
    parseLat();
    parseRes();
  }

  public final void parseRaw() {
    JSONObject adConfig = bannerJson.optJSONObject("raw");
    if (adConfig == null) {
      this.rawConfig = new RefStringConfigAdNetworksDetails();
    } else {
      this.rawConfig = gson.fromJson(adConfig.toString(), RefStringConfigAdNetworksDetails.class);
    }
  }

  public final void parseRes() {
    JSONObject adConfig = bannerJson.optJSONObject("res");
    if (adConfig == null) {
      this.resourceConfig = new RefGenericConfigAdNetworksDetails();
    } else {
      this.resourceConfig =
          gson.fromJson(adConfig.toString(), RefGenericConfigAdNetworksDetails.class);
    }
  }

  public final void parseWv() {
    JSONObject adConfig = bannerJson.optJSONObject("wv");
    if (adConfig == null) {
      this.wvConfig = new RefGenericConfigAdNetworksDetails();
    } else {
      this.wvConfig = gson.fromJson(adConfig.toString(), RefGenericConfigAdNetworksDetails.class);
    }
  }
}
