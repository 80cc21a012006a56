/*
 * Decides from remote and block-list configuration whether ads must be muted and, if so, mutes the
 * Google Mobile Ads and AppLovin SDKs. applyMuteSettings is the entry point: it checks
 * isMuteRequired once, then calls both mute helpers, and each helper first checks that its SDK's
 * classes are present, so an app without that SDK is skipped.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AppHarbr;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.google.android.gms.ads.MobileAds;

public final class AdMuteUtils {

    public static boolean isMuteRequired() {
        AHSdkConfiguration sdkConfiguration = RemoteConfig.INSTANCE.getConfiguration();
        // A null configuration counts as mute disabled rather than failing.
        boolean sdkMuteEnabled = sdkConfiguration != null && sdkConfiguration.isMuteAdsEnabled();

        // The IAB-category flag gates both sources: with it off, nothing is muted even if remote
        // config or the reference flag asks for muting.
        return (sdkMuteEnabled || SdkConfigHolder.INSTANCE.getBlockListConfig().isReferenceMuteEnabled())
                && SdkConfigHolder.INSTANCE.getBlockListConfig().isMuteIabCategoryEnabled();
    }

    public static void muteGoogleAds() {
        // Any exception from the class check or the SDK call is swallowed, so applyMuteSettings
        // still goes on to muteAppLovin after a failure here.
        try {
            if (AdUtils.isClassPresentCached("com.google.android.gms.ads.MobileAds")) {
                MobileAds.setAppMuted(true);
            }
        } catch (Exception ignored) {
        }
    }

    public static void muteAppLovin() {
        try {
            // Both classes are checked because the code uses AppLovinSdk and its settings type;
            // the SDK instance is obtained with AppHarbr's context.
            if (AdUtils.isClassPresentCached("com.applovin.sdk.AppLovinSdk") && AdUtils.isClassPresentCached("com.applovin.sdk.AppLovinSdkSettings")) {
                AppLovinSdkSettings settings = AppLovinSdk.getInstance(AppHarbr.getContext()).getSettings();
                settings.setMuted(true);
            }
        } catch (Exception ignored) {
        }
    }

    public static void applyMuteSettings() {
        if (!isMuteRequired()) return;
        muteGoogleAds();
        muteAppLovin();
    }
}
