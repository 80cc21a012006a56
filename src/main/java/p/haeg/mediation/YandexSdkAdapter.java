/*
 * Describes the Yandex ads SDK to the mediation layer: it counts as present when the MobileAds
 * class can be found by name, and its version is read from that SDK at call time.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.yandex.mobile.ads.common.MobileAds;

public class YandexSdkAdapter extends AdapterBase {

    @Override
    public boolean isSdkPresent() {
        return AdUtils.isClassPresent("com.yandex.mobile.ads.common.MobileAds");
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.YANDEX;
    }

    @NonNull
    @Override
    public String getAdapterVersion() {
        // Calls the Yandex SDK directly, so it should only be called once isSdkPresent returns
        // true.
        return MobileAds.getLibraryVersion();
    }
}
