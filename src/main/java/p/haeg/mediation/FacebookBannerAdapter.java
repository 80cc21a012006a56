/*
 * Banner adapter for the FACEBOOK sdk that reads ad data through a mediation holder. It fetches
 * the banner config parser from AdConfigManager at construction and again on startMonitoring.
 * onAdLoaded builds a markup JSON from the weakly held context using that parser's data config.
 * The request id, session id and ad id are then read from fields of that JSON. Size, unit, media
 * id and container come from the holder. release drops the context, the JSON and the holder's
 * resources.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FacebookBannerAdapter extends AdNetworkBase {

    public final MediatorExtraData adHolder;

    /**
     * Weak, so the adapter does not keep the context alive, and after release or collection get
     * returns null.
     */
    public final WeakReference<Object> contextRef;
    public JSONObject markupJson;

    public BannerConfigParser bannerAdapter;

    public FacebookBannerAdapter(Object context, MediatorExtraData adHolder) {
        this.contextRef = new WeakReference<>(context);
        this.adHolder = adHolder;
        refreshAdapter();
    }

    @Override
    public @NonNull AdSdk getSdk() {
        return AdSdk.FACEBOOK;
    }

    @Override
    public void startMonitoring() {
        refreshAdapter();
    }

    @Override
    public void onActivityChanged(Activity activity) {

    }

    @Override
    public @Nullable ViewGroup getContainer() {
        return adHolder.getAdView() instanceof ViewGroup ? (ViewGroup) adHolder.getAdView() : null;
    }

    @Override
    public @NonNull String getAdUnitId() {
        return adHolder.getAdUnitId();
    }

    @Override
    public @Nullable String getRequestId() {
        // Returns the "markup" field, or an empty string when the field is missing. Before
        // onAdLoaded it returns null.
        return markupJson != null ? markupJson.optString("markup") : null;
    }

    @Override
    public @Nullable String getAdSessionId() {
        return markupJson != null ? markupJson.optString("request_id") : null;
    }

    @Override
    public @Nullable String getAdMediaId() {
        return adHolder.getNetworkId();
    }

    @Override
    public @NonNull AdSize getAdFormatInfo() {
        return adHolder.getAdSize(AdFormat.BANNER);
    }

    @Override
    public @NonNull AdSdk getAdSdk() {
        return adHolder.getMediationSdk();
    }

    @Override
    public @Nullable AdDataHolder getAdInfo() {
        return null;
    }

    @Override
    public void onAdLoaded(@Nullable Object adView) {
        // Reads from the stored context rather than the adView argument, and replaces any earlier
        // markup on each load.
        this.markupJson = AdMetadataJsonBuilder.build(AdObjectType.FACEBOOK_BANNER_JSON, contextRef.get(), bannerAdapter.getDataConfig().getMe(),
                bannerAdapter.getDataConfig().getKeys(), bannerAdapter.getDataConfig().getActualMd(getAdSdk(), AdFormat.BANNER));
    }

    @Override
    public void stop() {

    }

    public final void refreshAdapter() {
        bannerAdapter = (BannerConfigParser) AdConfigManager.getInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.BANNER);
    }

    @Override
    public @NonNull String getAdId(@Nullable Object ad) {
        // Uses the holder's marker when it is non-empty for this sdk pairing. Otherwise it uses
        // the "ct" field, which is null when no ad has loaded.
        String content;
        if (!TextUtils.isEmpty(adHolder.getMarkerIfSame(getAdSdk(), getSdk()))) {
            content = adHolder.getMarkerIfSame(getAdSdk(), getSdk());
        } else {
            content = markupJson != null ? markupJson.optString("ct") : null;
        }
        return content;
    }

    @Override
    public void release() {
        contextRef.clear();
        markupJson = null;
        adHolder.release();
    }
}
