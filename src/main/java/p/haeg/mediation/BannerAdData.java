/*
 * Holds metadata pulled from a loaded banner ad: the raw JSON plus the creative id, impression id
 * and publisher content read from it. setRef builds the JSON once from the ad object, using the
 * JSON config that adSource supplies for this sdk and format. After that, the getters return
 * cached values until reset clears them.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class BannerAdData implements AdDataHolder<Object> {

    public JSONObject data;

    public String creativeId;

    public String impressionId;

    public String pubContent;

    public final AdFormat format;

    public final AdSdk sdk;

    public final AdObjectType source;

    public final JsonConfigSource adSource;

    public BannerAdData(JsonConfigSource adSource, AdSdk sdk, AdFormat format, AdObjectType source) {
        this.adSource = adSource;
        this.sdk = sdk;
        this.format = format;
        this.source = source;
    }

    @Nullable
    @Override
    public Object getData() {
        return data;
    }

    @Nullable
    public String getCreativeId() {
        return creativeId;
    }

    @Nullable
    public String getImpressionId() {
        return impressionId;
    }

    @Nullable
    public String getPubContent() {
        return pubContent;
    }

    @Override
    public void setRef(@NonNull WeakReference<Object> adView) {
        // The metadata is built only once, and later calls do nothing until reset clears data.
        if (data != null) {
            return;
        }
        // Without a config there is nothing to extract with, so the fields stay null.
        if (adSource == null || adSource.getJsonConfig() == null) {
            return;
        }
        data = AdMetadataJsonBuilder.build(source, adView.get(), adSource.getJsonConfig().getMe(),
                adSource.getJsonConfig().getKeys(), adSource.getJsonConfig().getActualMd(sdk, format));
        if (data == null) {
            return;
        }
        // optString returns an empty string for missing keys, so after a successful build these
        // fields are never null, only possibly empty.
        pubContent = data.optString("pubContent");
        applyMetaInfo(data.optJSONObject("metaInfo"), data.optString("creativeId"));
        impressionId = data.optString("impressionId");
    }

    @Override
    public void clear() {

    }

    /**
     * Clearing data lets the next setRef call rebuild everything from a new ad object.
     */
    public void reset() {
        data = null;
        impressionId = null;
        creativeId = null;
        pubContent = null;
    }

    /**
     * Starts from the top-level creative id and replaces it only when metaInfo.omsdkInfo.macros
     * has a non-empty "#CREATIVE_ID", or failing that "$CREATIVE_ID". For example, macros
     * {"#CREATIVE_ID":"", "$CREATIVE_ID":"c9"} gives "c9". If both are empty, the initial id is
     * kept.
     */
    public final void applyMetaInfo(@Nullable JSONObject metaInfo, @Nullable String initialCreativeId) {
        creativeId = initialCreativeId;

        if (metaInfo == null) return;

        JSONObject omsdkInfo = metaInfo.optJSONObject("omsdkInfo");
        if (omsdkInfo == null) return;

        JSONObject macros = omsdkInfo.optJSONObject("macros");
        if (macros == null) return;

        String fromMacros = macros.optString("#CREATIVE_ID");
        if (TextUtils.isEmpty(fromMacros)) {
            fromMacros = macros.optString("$CREATIVE_ID");
            if (TextUtils.isEmpty(fromMacros)) return;
        }

        creativeId = fromMacros;
    }
}
