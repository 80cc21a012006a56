/*
 * Reads the "banner" object of a network configuration JSON and turns its "data", "wv" and "fview"
 * sections into Gson-mapped detail objects. The constructor runs parseAll once, so every field is
 * filled when construction ends. A section that is missing or not a JSON object yields a
 * default-constructed instance, which keeps the @NonNull getters from returning null.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class BannerConfigParser {

  public final Gson gson = new GsonBuilder().create();
  /**
   * Starts empty so that a null input, or one lacking "banner", still parses and gives default
   * detail objects for every section.
   */
  public JSONObject bannerJson = new JSONObject();
  public RefJsonConfigAdNetworksDetails dataConfig;
  public RefGenericConfigAdNetworksDetails fviewConfig;
  public RefGenericConfigAdNetworksDetails webViewConfig;

  public BannerConfigParser(JSONObject data) {
    if (data != null && data.has("banner")) {
      bannerJson = data.optJSONObject("banner");
    }
    parseAll();
  }

  @NonNull
  public RefGenericConfigAdNetworksDetails getFviewConfig() {
    return fviewConfig;
  }

  @NonNull
  public RefJsonConfigAdNetworksDetails getDataConfig() {
    return dataConfig;
  }

  @NonNull
  public RefGenericConfigAdNetworksDetails getWebViewConfig() {
    return webViewConfig;
  }

  public final void parseData() {
    JSONObject adConfig = bannerJson.optJSONObject("data");
    if (adConfig == null) {
      this.dataConfig = new RefJsonConfigAdNetworksDetails();
    } else {
      // The section is serialized to text first because Gson maps from JSON text, not from
      // org.json objects.
      this.dataConfig = gson.fromJson(adConfig.toString(), RefJsonConfigAdNetworksDetails.class);
    }
  }

  public final void parseFview() {
    JSONObject adConfig = bannerJson.optJSONObject("fview");
    if (adConfig == null) {
      this.fviewConfig = new RefGenericConfigAdNetworksDetails();
    } else {
      this.fviewConfig = gson.fromJson(adConfig.toString(), RefGenericConfigAdNetworksDetails.class);
    }
  }

  /**
   * Order carries no dependency, since each parser reads only bannerJson and writes only its own
   * field.
   */
  public final void parseAll() {
    parseData();
    parseWebView();
    parseFview();
  }

  public final void parseWebView() {
    JSONObject adConfig = bannerJson.optJSONObject("wv");
    if (adConfig == null) {
      this.webViewConfig = new RefGenericConfigAdNetworksDetails();
    } else {
      this.webViewConfig =
          gson.fromJson(adConfig.toString(), RefGenericConfigAdNetworksDetails.class);
    }
  }
}
