/*
 * Holds ids taken from a Unity banner using remote config rules. setRef collects URLs from the
 * banner object, extracts the ad id from them with the CID config, then applies the CID regex to
 * derive the banner id. resolveTag extracts a tag once and strips it with the tag regex. The ids
 * stay cached until resetIds. clear reloads the config zone from the manager but leaves the cached
 * ids alone.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnityBannerAd implements AdDataHolder<Object> {

    public final AdSdk sdkType;
    public AdConfigParser zone;
    public String adId = null;
    public String bannerId = null;
    public String tagId = null;

    public UnityBannerAd(AdConfigParser zone, AdSdk sdkType) {
        this.zone = zone;
        this.sdkType = sdkType;
    }

    @Override
    public void setRef(@NonNull WeakReference<Object> weakReference) {
        // Extraction runs only while adId is null, so later setRef calls keep the first id until
        // resetIds.
        if (adId == null) {
            ReflectionResult<String> bannerResults = AdDataExtractor.extract(
                    AdObjectType.UNITY_BANNER_CID,
                    UrlListParser.collectUrls(weakReference.get(), zone.getUrlsConfig().getActualMd(sdkType, AdFormat.BANNER)),
                    zone.getCidConfig().getKey(),
                    false,
                    zone.getCidConfig().getMl(),
                    zone.getCidConfig().getActualMd(sdkType, AdFormat.BANNER)
            );
            adId = bannerResults != null ? bannerResults.getObject() : null;
        }
        // This is retried on each call while the banner id is null; while adId is still null,
        // extractId returns null.
        if (bannerId == null) {
            bannerId = extractId(adId);
        }
    }

    public String getBannerId() {
        return bannerId;
    }

    public void resetIds() {
        adId = null;
        bannerId = null;
    }

    public final void initZone() {
        this.zone = (AdConfigParser) AdConfigManager.getInstance().getAdapter(AdSdk.UNITY, AdFormat.BANNER);
    }

    @Override
    public void clear() {
        initZone();
    }

    @Nullable
    public final String extractId(@Nullable String url) {
        if (url == null) return null;
        // The pattern is compiled from the current zone on every call. For example, if the regex
        // matches "id=abc" in a URL, group 0 is "id=abc" and the part after the first "=" gives
        // "abc".
        Pattern adTypePattern = Pattern.compile(zone.getCidConfig().getReg());
        Matcher matcher = adTypePattern.matcher(url);
        return matcher.find() && matcher.group(0) != null ? matcher.group(0).split("=")[1] : null;
    }

    @Override
    public Object getData() {
        // Always returns null, so callers reading getData get no data from this holder.
        return null;
    }

    public String resolveTag(Object banner) {
        // A non-empty cached tag is returned without extracting again.
        if (!TextUtils.isEmpty(tagId)) {
            return tagId;
        }
        ReflectionResult<String> tagReflectResult = AdDataExtractor.extract(
                AdObjectType.UNITY_BANNER_TAG,
                banner,
                zone.getTagConfig().getKey(),
                false,
                zone.getTagConfig().getMl(),
                zone.getTagConfig().getActualMd(sdkType, AdFormat.BANNER)
        );
        if (tagReflectResult == null) return null;
        String unformattedTag = tagReflectResult.getObject();
        // The first match of the tag regex is removed and the result is cached. For example, the
        // regex "^ad_" turns "ad_42" into "42".
        return tagId = unformattedTag.replaceFirst(zone.getTagConfig().getReg(), "");
    }
}
