/*
 * Shared base for per-format ad network configs. The constructor picks the sub-object named by
 * adType from the given JSON and maps its "cid", "tag", "urls" and "wv" sections into detail
 * objects with Gson. parseAll is final and runs from this constructor, so a subclass finds every
 * field filled as soon as its super call returns. A section that is absent or not an object
 * becomes a default-constructed instance, which keeps the @NonNull getters non-null.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class BaseAdConfig {

  public final Gson gson = new GsonBuilder().create();
  /**
   * The empty default lets a null input, or one without the adType key, still parse every section
   * to its defaults.
   */
  public JSONObject jsonData = new JSONObject();
  public RefGenericConfigAdNetworksDetails wvConfig;
  public RefStringConfigAdNetworksDetails cidConfig;
  public RefStringConfigAdNetworksDetails tagConfig;
  public RefGenericConfigAdNetworksDetails urlsConfig;

  /**
   * adType names the format's sub-object; for example, a type of "rewarded" selects data.rewarded.
   */
  public BaseAdConfig(@Nullable JSONObject data, String adType) {
    if (data != null && data.has(adType)) {
      jsonData = data.optJSONObject(adType);
    }
    parseAll();
  }

  @NonNull
  public RefStringConfigAdNetworksDetails getCidConfig() {
    return cidConfig;
  }

  @NonNull
  public RefStringConfigAdNetworksDetails getTagConfig() {
    return tagConfig;
  }

  @NonNull
  public RefGenericConfigAdNetworksDetails getUrlsConfig() {
    return urlsConfig;
  }

  @NonNull
  public RefGenericConfigAdNetworksDetails getWvConfig() {
    return wvConfig;
  }

  public final void parseCid() {
    JSONObject adConfig = jsonData.optJSONObject("cid");
    if (adConfig == null) {
      this.cidConfig = new RefStringConfigAdNetworksDetails();
    } else {
      // The org.json object is turned into text first, because Gson maps from JSON text rather
      // than from org.json types.
      this.cidConfig = gson.fromJson(adConfig.toString(), RefStringConfigAdNetworksDetails.class);
    }
  }

  public final void parseAll() {
    parseCid();
    parseTag();
    parseUrls();
    parseWv();
  }

  public final void parseTag() {
    JSONObject adConfig = jsonData.optJSONObject("tag");
    if (adConfig == null) {
      this.tagConfig = new RefStringConfigAdNetworksDetails();
    } else {
      this.tagConfig = gson.fromJson(adConfig.toString(), RefStringConfigAdNetworksDetails.class);
    }
  }

  public final void parseUrls() {
    JSONObject adConfig = jsonData.optJSONObject("urls");
    if (adConfig == null) {
      this.urlsConfig = new RefGenericConfigAdNetworksDetails();
    } else {
      this.urlsConfig =
          gson.fromJson(adConfig.toString(), RefGenericConfigAdNetworksDetails.class);
    }
  }

  public final void parseWv() {
    JSONObject adConfig = jsonData.optJSONObject("wv");
    if (adConfig == null) {
      this.wvConfig = new RefGenericConfigAdNetworksDetails();
    } else {
      this.wvConfig = gson.fromJson(adConfig.toString(), RefGenericConfigAdNetworksDetails.class);
    }
  }
}
