/*
 * Tracks one Vungle ad for the monitoring layer, built from the loaded ad object, mediator data
 * and a VungleAdData holder. Text, title, label, creative id, content type and format type come
 * from the VungleAdData. Placement, size, network id and SDK come from the mediator data. On load,
 * the weak ad reference is handed to the VungleAdData, and release clears both.
 */
package p.haeg.mediation;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class BannerSession extends ActivityAdWatcher implements AdTypeProvider {

    /**
     * Held weakly so this session does not keep the ad object alive.
     */
    public final WeakReference<Object> adRef;
    public final MediatorExtraData ad;
    public final AdFormat format;
    public final VungleAdData info;

    public BannerSession(Object ad, @Nullable List<String> blockActivityNames, MediatorExtraData data, AdFormat format, VungleAdData info, @Nullable EventBus eventBus) {
        super(blockActivityNames, eventBus);
        this.adRef = new WeakReference<>(ad);
        this.ad = data;
        this.format = format;
        this.info = info;
    }

    @Override
    public void stop() {

    }

    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        return ad.getSize(format);
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        // The argument is ignored; the holder always gets the reference to the ad this session was
        // built with.
        info.setRef(adRef);
    }

    @Nullable
    @Override
    public String getAdSessionId() {
        return info.getAdUnitId();
    }

    @Override
    @NonNull
    public String getAdUnitId() {
        return ad.getPlacement();
    }

    @Override
    @NonNull
    public String getAdId(@Nullable Object activity) {
        // The activity argument is not used.
        return info.getCreativeId();
    }

    @Override
    @Nullable
    public String getRequestId() {
        return info.getSessionId();
    }

    @Override
    @Nullable
    public String getAdMarkup() {
        return info.getHtml();
    }

    @Override
    public void release() {
        super.release();
        adRef.clear();
        ad.clearAll();
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        // Returns the mediator's ad object only when it is a ViewGroup, otherwise null.
        return ad.getAdObject() instanceof ViewGroup ? (ViewGroup) ad.getAdObject() : null;
    }

    @Override
    @NonNull
    public AdContentType getWatchState() {
        return info.getAdType();
    }

    @Nullable
    @Override
    public String getAdMediaId() {
        return ad.getNetworkId();
    }

    @Nullable
    @Override
    public AdDataHolder<?> getAdInfo() {
        return info;
    }

    @Override
    @NonNull
    public AdSdk getSdk() {
        return ad.getSdk();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        // Always VUNGLE, while getAdNetworkSdk reports the mediating SDK from the mediator data.
        return AdSdk.VUNGLE;
    }

    @Nullable
    @Override
    public AdFormatType getAdType() {
        return info.getJsonConfig();
    }
}
