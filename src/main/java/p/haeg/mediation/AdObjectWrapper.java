/*
 * Tracks one ad held in a container object. It names AdMob as its SDK, takes the network from its
 * MediatorExtraData wrapper, and reads the ad's url and content using configuration held by
 * adCallback. The url comes from a JSON object that AdMetadataJsonBuilder builds from the
 * reflection key and config paths. The content is adCallback's extracted data, cut down by a
 * configured regular expression. Both are cached; onAdLoaded clears the caches and rebuilds the
 * url at once. All lookups use the rewarded format.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AdObjectWrapper extends ActivityAdWatcher {

    /**
     * Both caches count only when non-empty, so an empty or null value is recomputed on the next
     * call.
     */
    public String cachedAdContent;
    public String cachedAdUrl;
    public final MediatorExtraData adWrapper;
    public final BaseNetworkConfig2 adCallback;
    public AdObjectType adRequestHolder;

    public AdObjectWrapper(Object obj, @Nullable List<String> interceptedUrls, MediatorExtraData adWrapper, BaseNetworkConfig2 adCallback, AdObjectType adRequestHolder, @Nullable EventBus eventBus) {
        super(interceptedUrls, eventBus);
        setContainerRef(new WeakReference<>(obj));
        this.adWrapper = adWrapper;
        this.adCallback = adCallback;
        this.adRequestHolder = adRequestHolder;
    }

    @Override
    public void release() {
        super.release();
        cachedAdContent = null;
        cachedAdUrl = null;
        adWrapper.clearAll();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.ADMOB;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adWrapper.getPlacement();
    }

    @Nullable
    @Override
    public String getRequestId() {
        if (!TextUtils.isEmpty(cachedAdUrl)) {
            return cachedAdUrl;
        }
        JSONObject jsonObject = AdMetadataJsonBuilder.build(
                adRequestHolder,
                getContainerObject(),
                adCallback.getJsonConfig().getMe(),
                adCallback.getJsonConfig().getKeys(),
                adCallback.getJsonConfig().getActualMd(adWrapper.getSdk(),AdFormat.REWARDED)
        );
        // When the builder returns no JSON, nothing is cached and the next call tries again.
        if (jsonObject == null) {
            return null;
        }
        // A missing key gives null, leaving the cache empty, so the JSON is built again next time.
        cachedAdUrl = jsonObject.optString(adCallback.getJsonConfig().getValue(), null);
        return cachedAdUrl;
    }

    @Nullable
    @Override
    public String getAdSessionId() {
        return adWrapper.getNetworkId();
    }

    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        return adWrapper.getSize(AdFormat.REWARDED);
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return adWrapper.getSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        cachedAdContent = null;
        cachedAdUrl = null;
        // The url is read at once so it is cached for the newly loaded ad.
        getRequestId();
    }

    @Nullable
    @Override
    public String getAdId(@Nullable Object container) {
        if (!TextUtils.isEmpty(cachedAdContent)) {
            return cachedAdContent;
        }
        String adData = adCallback.findMatchingCid(container, getSdk(), AdFormat.REWARDED);
        if (adData != null) {
            // If the pattern does not match, cachedAdContent becomes null and a later call tries
            // again.
            cachedAdContent = extractValue(adData);
        }
        return cachedAdContent;
    }

    // Returns the part after '=' of the first match of the configured pattern
    @Nullable
    public final String extractValue(@NonNull String content) {
        // The pattern is compiled on every call from the current config.
        Matcher matcher = Pattern.compile(adCallback.getCurrentCid().getReg()).matcher(content);
        if (matcher.find() && matcher.group(0) != null) {
            // Example: a match "id=abc" gives "abc"; for "id=a=b" only "a" is kept.
            return matcher.group(0).split("=")[1];
        }
        return null;
    }

    @Override
    public void stop() {
    }

    @Nullable
    @Override
    public AdDataHolder<?> getAdInfo() {
        // No ad data callback is exposed here, so callers always get null.
        return null;
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return null;
    }
}
