/*
 * Keeps, in one process-wide instance, the SDK configuration that decides which ad networks and
 * formats are handled, and builds and caches one adapter object and one mediation wrapper per
 * network and format. Construction and reload read the ad_supported, native_ad_support, adapters
 * and spl sections from SdkConfigHolder. They hand the first two to AdapterManager on the
 * AdExecutor, then refresh the data collector and the SPL pattern. getAdapter and getWrapper check
 * the adInstances and adWrappers caches and fall back to createAdapter and createAdWrapper, which
 * pick a class by network and format and feed it that network's JSON. isFormatSupported checks the
 * enabled flag and the version entries, and reports an AD_NETWORK_NOT_SUPPORTED event when an
 * entry list exists but none matches.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.AdapterMismatchListener;
import com.appharbr.sdk.configuration.model.adapter.RefAdapterConfigDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Core registry for ad configurations and metadata.
 */
public class AdConfigManager {

    /**
     * Monitor used only by getInstance to serialize the first creation of the singleton.
     */
    public static final Object lock = new Object();
    /**
     * volatile so that a thread reading a non-null value in getInstance's unlocked check sees a
     * fully constructed manager.
     */
    public static volatile AdConfigManager instance;
    public DataCollector dataCollector;
    public SplManager splManager;
    /**
     * Shared Gson that loadAdapters uses to turn each element of the adapters array into a
     * RefAdapterConfigDetails.
     */
    public final Gson gson = new GsonBuilder().create();

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists. The
     * inner check under the lock stops two threads that both saw null from each constructing a
     * manager, whose constructor loads all configuration and schedules an async update.
     */
    public static AdConfigManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AdConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Re-reads every config section and clears both object caches, so later getAdapter and
     * getWrapper calls build fresh objects from the new JSON. The callback runs once the
     * AdapterManager update scheduled by loadConfigAsync finishes, while the data collector and
     * SPL refresh run synchronously right after scheduling.
     */
    public void reload(@Nullable Runnable callback) {
        // adapterConfigs is not cleared here; loadAdapters overwrites it entry by entry, keyed on
        // format.
        adInstances.clear();
        adWrappers.clear();
        // The native and supported sections are loaded first because the task scheduled by
        // loadConfigAsync reads those fields when it runs.
        loadNativeAdSupport();
        loadAdSupported();
        loadAdapters();
        loadConfigAsync(nativeAdsEmpty, callback);
        initDataCollector();
        loadSpl();
    }

    /**
     * Loads the same sections as reload, additionally derives nativeAdsEmpty with
     * checkNativeSupport, and passes no completion callback.
     */
    public AdConfigManager() {
        loadNativeAdSupport();
        loadAdSupported();
        loadAdapters();
        loadConfigAsync(nativeAdsEmpty, null);
        checkNativeSupport();
        initDataCollector();
        loadSpl();
    }

    @NonNull
    public String getAdapterVersion(AdSdk adNetwork) {
        // Version string reported by AdapterManager for the network; isFormatSupported compares it
        // with the ad_ver entries.
        return AdapterManager.INSTANCE.getVersion(adNetwork);
    }

    /**
     * Cache of adapter objects per network and format. A network key may map to null until
     * createAdapter stores its first adapter, and a format key may map to null when the matched
     * case builds nothing.
     */
    public final Map<AdSdk, Map<AdFormat, Object>> adInstances = new HashMap<>();
    /**
     * Cache of mediation wrappers filled by createAdWrapper; formats it does not handle are stored
     * as null entries.
     */
    public final Map<AdSdk, Map<AdFormat, MediationConfig>> adWrappers = new HashMap<>();
    /**
     * One adapter description per ad format, parsed from the adapters array; a later element with
     * the same format replaces an earlier one.
     */
    public final Map<AdFormat, RefAdapterConfigDetails> adapterConfigs = new HashMap<>();
    /**
     * Stays true until checkNativeSupport finds at least one key in nativeAdSupport.
     */
    public boolean nativeAdsEmpty = true;
    public JSONObject nativeAdSupport;
    public JSONObject adSupported;

    /**
     * Returns the cached adapter for the pair and builds and caches it on a miss. A stored null
     * counts as a hit, so a pair that createAdapter cached as null returns null without
     * rebuilding. A pair rejected by createAdapter's default branch is never cached, so it goes
     * through the switch again on every call.
     */
    public Object getAdapter(AdSdk network, AdFormat format) {
        if (!adInstances.containsKey(network)) {
            // Placeholder null entry; createAdapter replaces it with a real map when it caches
            // something.
            adInstances.put(network, null);
        }
        Map<AdFormat, Object> networkAdSupport = adInstances.get(network);
        if (networkAdSupport != null && networkAdSupport.containsKey(format)) {
            return adInstances.get(network).get(format);
        } else {
            return createAdapter(network, format);
        }
    }

    /**
     * @return The compiled regex pattern (SPL) as a Pattern object.
     */
    @Nullable
    public Pattern getSplPattern() {
        // splManager is assigned by loadSpl during construction, so it is set on the singleton;
        // the pattern it returns may still be null.
        return splManager.getPattern();
    }

    public final void initDataCollector() {
        // One collector is kept across reloads, and each call only asks it to load again.
        if (dataCollector == null) {
            dataCollector = new DataCollector();
        }
        dataCollector.load();
    }

    public final void loadAdSupported() {
        // Any failure while reading leaves an empty object, so isNetworkEnabled then reports every
        // network as disabled instead of throwing.
        try {
            this.adSupported = SdkConfigHolder.INSTANCE.getSdkConfigProvider()
                    .getObject("ad_supported");
        } catch (Exception e) {
            adSupported = new JSONObject();
            Logger2.logException(e);
        }
    }

    public final void loadAdapters() {
        try {
            JSONArray adaptersArr = SdkConfigHolder.INSTANCE.getSdkConfigProvider()
                    .getArray("adapters");

            // Each element is turned back into JSON text and parsed by Gson. Only JSONException is
            // caught, so a bad element stops the loop and keeps the formats parsed before it.
            for (int i = 0; i < adaptersArr.length(); i++) {
                String adapterString = adaptersArr.get(i).toString();
                RefAdapterConfigDetails adapterParams = gson.fromJson(adapterString, RefAdapterConfigDetails.class);
                // Keyed by format, so with two elements for BANNER the second one wins.
                adapterConfigs.put(adapterParams.getAdFormat(), adapterParams);
            }
        } catch (JSONException e) {
            Logger2.logException(e);
        }
    }

    public final void loadNativeAdSupport() {
        try {
            this.nativeAdSupport = SdkConfigHolder.INSTANCE.getSdkConfigProvider()
                    .getObject("native_ad_support");
        } catch (Exception e) {
            // With this empty fallback, isFormatSupported finds no version array for any network
            // and returns false.
            nativeAdSupport = new JSONObject();
            Logger2.logException(e);
        }
    }

    public final void loadSpl() {
        // The manager is created once, and every load pushes the current spl array into it.
        if (splManager == null) {
            splManager = new SplManager();
        }
        splManager.update(SdkConfigHolder.INSTANCE.getSdkConfigProvider().getArray("spl"));
    }

    public boolean hasAdapters() {
        // True once loadAdapters has stored at least one format; isFormatSupported includes this
        // value in its report.
        return adapterConfigs.size() > 0;
    }

    public long getConfigRefreshMillis() {
        long hours = SdkConfigHolder.INSTANCE.getBlockListConfig().getRefreshHours();
        // hours is a long, so the whole product is computed in long; for example, 6 hours gives 6
        // × 3,600,000 = 21,600,000 ms.
        return hours * 60 * 60 * 1000L;
    }

    public long getStatsExpiryMillis() {
        long days = SdkConfigHolder.INSTANCE.getBlockListConfig().getAnaDaysOffset();
        // Uses the same long arithmetic with 86,400,000 ms per day: 7 days gives 604,800,000 ms,
        // and 25 days (2,160,000,000 ms) already exceeds the int range, which the long avoids.
        return days * 24 * 60 * 60 * 1000L;
    }


    public final void checkNativeSupport() {
        // A missing object or one with zero keys counts as empty; {} gives true, while an object
        // with one network key gives false.
        nativeAdsEmpty = nativeAdSupport == null || nativeAdSupport.length() < 1;
    }


    /**
     * Builds the wrapper for a format from the network's mediation config, not the ad SDK JSON
     * that createAdapter uses, and caches it under the network. REWARDED and REWARDED_INTERSTITIAL
     * share one wrapper class.
     */
    @Nullable
    public final MediationConfig createAdWrapper(AdSdk network, AdFormat format) {
        MediationConfig toCache = null;
        // Formats without a case leave toCache null. That null is still cached, so getWrapper
        // afterwards returns null for them without calling back here.
        switch (format) {
            case BANNER:
                toCache = new BannerConfig4(getAdNetworkConfig(network));
                break;
            case INTERSTITIAL:
                toCache = new InterstitialAdWrapper2(getAdNetworkConfig(network));
                break;
            case REWARDED:
            case REWARDED_INTERSTITIAL:
                toCache = new RewardedConfig7(getAdNetworkConfig(network));
                break;
            case NATIVE:
                toCache = new NativeAdConfig2(getAdNetworkConfig(network));
                break;
        }
        // Handles both a missing key and the null placeholder put by getWrapper.
        if (adWrappers.get(network) == null) {
            adWrappers.put(network, new HashMap<>());
        }
        adWrappers.get(network).put(format, toCache);
        return toCache;
    }

    /**
     * A pair is supported only when the network is enabled in adSupported and nativeAdSupport
     * holds an array under the network's lower-case name with a matching entry. An entry matches
     * when compareVersions(ad_ver, adapter version) and compareVersions("2.23.0", sdk_ver) are
     * both zero or more, and a missing field reads as 99999. The format is not used in matching;
     * it only appears in the logs and the event.
     */
    public boolean isFormatSupported(AdSdk network, AdFormat format) {
        if (!isNetworkEnabled(network)) {
            if (RemoteConfig.INSTANCE.isDebug()) {
                Logger2.logWarning("Ad Network[" + network.getDisplayName() + "+ Ad Format[" + format + "] is disabled!");
            }
            return false;
        }
        // With no array for this network the method falls through to return false without sending
        // an event.
        JSONArray adVersions = nativeAdSupport.optJSONArray(network.getLowerCaseName());
        if (adVersions != null) {
            String adNetworkVersion = getAdapterVersion(network);

            for (int i = 0; i < adVersions.length(); i++) {
                JSONObject jsonObject = adVersions.optJSONObject(i);
                if (jsonObject != null) {
                    String adVersion = jsonObject.optString("ad_ver", "99999");

                    if (NetworkUtils.compareVersions(adVersion, adNetworkVersion) >= 0) {
                        String sdkVersion = jsonObject.optString("sdk_ver", "99999");
                        if (NetworkUtils.compareVersions("2.23.0", sdkVersion) >= 0) {
                            return true;
                        }
                    }
                }
            }

            // Reached only when an array exists but no entry matched; the event carries an empty
            // first AdContent argument and the requested format.
            AdContent adContent = new AdContent("", network);
            adContent.setAdFormat(format);
            ErrorType errorType = ErrorType.AD_NETWORK_NOT_SUPPORTED;
            // hasAdapters is read from the shared singleton, which is this object once getInstance
            // has returned it.
            String errorDescription = "Do not support Ad Network: " + network.getDisplayName() +
                    "\nWith Version: " + adNetworkVersion +
                    "\nOn AH Version: 2.23.0" +
                    "\nAd Format: " + format +
                    "\nIs Fresh Install: " + RemoteConfig.INSTANCE.isFreshInstall() +
                    "\nIs Initialization Done: " + RemoteConfig.INSTANCE.getSdkReady() +
                    "\nAdapter Loaded? " + AdConfigManager.getInstance().hasAdapters();

            Logger.sendEventWithBuilder(errorType, errorDescription, adContent);

            if (RemoteConfig.INSTANCE.isDebug()) {
                Logger2.logWarning("Version of Ad Network[" + network.getDisplayName() + "] with Ad Format[" + format + "] is not supported!");
            }
            return false;
        }
        return false;
    }

    /**
     * Runs AdapterManager.updateConfig on the AdExecutor. The lambda reads nativeAdSupport and
     * adSupported when it executes, while the empty flag is the value passed in. The result
     * handler ignores the returned value and runs the callback unless it is null.
     */
    public final void loadConfigAsync(boolean nativeAdSupportIsEmpty, @Nullable Runnable callback) {
        AdExecutor.getInstance().runWithCallback(new SafeCallable(
                () -> AdapterManager.INSTANCE.updateConfig(nativeAdSupport, adSupported, nativeAdSupportIsEmpty)), result -> {
            if (callback != null) {
                callback.run();
            }
        });
    }

    /**
     * Reads a boolean under the network's lower-case name; a missing key or a null adSupported
     * gives false.
     */
    public boolean isNetworkEnabled(AdSdk adNetwork) {
        if (adSupported == null) {
            return false;
        }
        return adSupported.optBoolean(adNetwork.getLowerCaseName(), false);
    }

    public final JSONObject getAdNetworkConfig(AdSdk network) {
        // Mediation-level JSON, used to build wrappers.
        return SdkConfigHolder.INSTANCE.getSdkConfig().getMediationConfig(network);
    }


    public int getMaxStatsCount() {
        // 5 is the fallback handed to getInt for the dp_max_stats key.
        return SdkConfigHolder.INSTANCE.getSdkConfigProvider().getInt("dp_max_stats", 5);
    }

    public void setMismatchListener(@NonNull AdapterMismatchListener listener) {
        AdapterManager.INSTANCE.setMismatchListener(listener);
    }

    /**
     * Maps an adapter class name to a network through the adapter description stored for the
     * format. A null or empty name, or a format with no description, gives NONE. ADMOB and GAM are
     * not told apart: when the default is ADMOB and the lookup says GAM, or the reverse, the
     * default is returned. So ADMOB with a name resolving to GAM yields ADMOB, while ADMOB with a
     * name resolving to UNITY yields UNITY.
     */
    public AdSdk getAdSdkByAdapterName2(AdSdk defaultValue, @Nullable String adapterClassName, @NonNull AdFormat format) {
        if (TextUtils.isEmpty(adapterClassName)) {
            return AdSdk.NONE;
        }
        if (adapterConfigs.containsKey(format)) {
            AdSdk result = adapterConfigs.get(format).getAdSdkByAdapterName(adapterClassName);
            if (defaultValue == AdSdk.ADMOB && result == AdSdk.GAM) {
                return defaultValue;
            } else if (defaultValue == AdSdk.GAM && result == AdSdk.ADMOB) {
                return defaultValue;
            }
            return result;
        }
        return AdSdk.NONE;
    }

    /**
     * Follows the same cache pattern as getAdapter; a null stored by createAdWrapper is returned
     * as is.
     */
    public MediationConfig getWrapper(AdSdk network, AdFormat format) {
        if (!adWrappers.containsKey(network)) {
            adWrappers.put(network, null);
        }
        Map<AdFormat, MediationConfig> networkAdWrappers = adWrappers.get(network);
        if (networkAdWrappers != null && networkAdWrappers.containsKey(format)) {
            return adWrappers.get(network).get(format);
        } else {
            return createAdWrapper(network, format);
        }
    }

    @Nullable
    public final Object createAdapter(AdSdk network, AdFormat format) {
        Object toCache = null;
        switch (network) {
            case ADCOLONY:
                switch (format) {
                    case BANNER:
                        toCache = new BannerConfig2(getAdNetworkJson(AdSdk.ADCOLONY));
                        break;
                    case INTERSTITIAL:
                        toCache = new InterstitialAdConfig2(getAdNetworkJson(AdSdk.ADCOLONY));
                        break;
                    case REWARDED:
                        toCache = new RewardedAdParams(getAdNetworkJson(AdSdk.ADCOLONY));
                        break;
                    default:
                        return null;
                }
                break;
            case ADMOB:
                switch (format) {
                    case BANNER:
                        toCache = new AdMobAdapter(getAdNetworkJson(AdSdk.ADMOB));
                        break;
                    case INTERSTITIAL:
                        toCache = new AdMobInterstitialConfig(getAdNetworkJson(AdSdk.ADMOB));
                        break;
                    case REWARDED:
                        toCache = new RewardedConfig2(getAdNetworkJson(AdSdk.ADMOB));
                        break;
                    case NATIVE:
                        toCache = new NativeConfig2(getAdNetworkJson(AdSdk.ADMOB));
                        break;
                    case REWARDED_INTERSTITIAL:
                        toCache = new RewardedInterstitialAdConfig(getAdNetworkJson(AdSdk.ADMOB));
                        break;
                    default:
                        return null;
                }
                break;
            case GAM:
                switch (format) {
                    case BANNER:
                        toCache = new AdUnitParserHolder(getAdNetworkJson(AdSdk.GAM));
                        break;
                    case INTERSTITIAL:
                        toCache = new AdTemplateParser(getAdNetworkJson(AdSdk.GAM));
                        break;
                    case REWARDED:
                        toCache = new GamRewardedConfig(getAdNetworkJson(AdSdk.GAM));
                        break;
                    case NATIVE:
                        toCache = new GamNativeConfig(getAdNetworkJson(AdSdk.GAM));
                        break;
                    case REWARDED_INTERSTITIAL:
                        toCache = new GamRewardedInterstitialData(getAdNetworkJson(AdSdk.GAM));
                        break;
                    default:
                        return null;
                }
                break;
            case FACEBOOK:
                switch (format) {
                    case BANNER:
                        toCache = new BannerConfigParser(getAdNetworkJson(AdSdk.FACEBOOK));
                        break;
                    case INTERSTITIAL:
                        toCache = new FacebookInterstitialConfig(getAdNetworkJson(AdSdk.FACEBOOK));
                        break;
                    case REWARDED:
                        toCache = new RewardedConfig6(getAdNetworkJson(AdSdk.FACEBOOK));
                        break;
                    case NATIVE:
                        toCache = new FacebookNativeConfig(getAdNetworkJson(AdSdk.FACEBOOK));
                        break;
                    default:
                        return null;
                }
                break;
            case AMAZON:
                switch (format) {
                    case BANNER:
                        toCache = new AdNetworkConfig3(getAdNetworkJson(AdSdk.AMAZON), "banner");
                        break;
                    default:
                        return null;
                }
                break;
            case APPLOVIN:
            // APPLOVIN and MAX share the APPLOVIN JSON and classes, but each is cached under its
            // own network key.
            case MAX:
                switch (format) {
                    case BANNER:
                        toCache = new AdConfigHolder(getAdNetworkJson(AdSdk.APPLOVIN));
                        break;
                    case INTERSTITIAL:
                        toCache = new InterstitialAdapterConfig(getAdNetworkJson(AdSdk.APPLOVIN));
                        break;
                    case REWARDED:
                        toCache = new AdSdkAdapter(getAdNetworkJson(AdSdk.APPLOVIN));
                        break;
                    case NATIVE:
                        toCache = new NativeAdPayload(getAdNetworkJson(AdSdk.APPLOVIN));
                        break;
                    default:
                        return null;
                }
                break;
            case IRONSOURCE:
                switch (format) {
                    case BANNER:
                        toCache = new BannerAdapterConfig(getAdNetworkJson(AdSdk.IRONSOURCE));
                        break;
                    case INTERSTITIAL:
                        toCache = new IronSourceConfig(getAdNetworkJson(AdSdk.IRONSOURCE));
                        break;
                    case REWARDED:
                        toCache = new IronSourceConfig2(getAdNetworkJson(AdSdk.IRONSOURCE));
                        break;
                    default:
                        return null;
                }
                break;
            case MINTEGRAL:
                switch (format) {
                    case BANNER:
                        toCache = new BannerAdWrapper(getAdNetworkJson(AdSdk.MINTEGRAL));
                        break;
                    case INTERSTITIAL:
                        toCache = new InterstitialConfig(getAdNetworkJson(AdSdk.MINTEGRAL));
                        break;
                    case REWARDED:
                        toCache = new MintegralRewardedConfig(getAdNetworkJson(AdSdk.MINTEGRAL));
                        break;
                    case NATIVE:
                        toCache = new MintegralNativeConfig(getAdNetworkJson(AdSdk.MINTEGRAL));
                        break;
                    default:
                        return null;
                }
                break;
            case CHARTBOOST:
                switch (format) {
                    case BANNER:
                        toCache = new BannerAdapter(getAdNetworkJson(AdSdk.CHARTBOOST));
                        break;
                    case INTERSTITIAL:
                        toCache = new InterstitialAdConfig3(getAdNetworkJson(AdSdk.CHARTBOOST));
                        break;
                    case REWARDED:
                        toCache = new ChartboostRewardedAdapter(getAdNetworkJson(AdSdk.CHARTBOOST));
                        break;
                    default:
                        return null;
                }
                break;
            case UNITY:
                switch (format) {
                    case BANNER:
                        toCache = new AdConfigParser(getAdNetworkJson(AdSdk.UNITY));
                        break;
                    case INTERSTITIAL:
                        toCache = new InterstitialAdConfig(getAdNetworkJson(AdSdk.UNITY));
                        break;
                    case REWARDED:
                        toCache = new RewardedConfig4(getAdNetworkJson(AdSdk.UNITY));
                        break;
                    default:
                        return null;
                }
                break;
            case VUNGLE:
                switch (format) {
                    case BANNER:
                        toCache = new BannerController(getAdNetworkJson(AdSdk.VUNGLE));
                        break;
                    case INTERSTITIAL:
                        toCache = new InterstitialConfig4(getAdNetworkJson(AdSdk.VUNGLE));
                        break;
                    case REWARDED:
                        toCache = new VungleAd(getAdNetworkJson(AdSdk.VUNGLE));
                        break;
                    case NATIVE:
                        toCache = new NativeConfig3(getAdNetworkJson(AdSdk.VUNGLE));
                        break;
                    default:
                        return null;
                }
                break;
            case INMOBI:
                switch (format) {
                    case BANNER:
                        toCache = new BannerConfig3(getAdNetworkJson(AdSdk.INMOBI));
                        break;
                    case INTERSTITIAL:
                        toCache = new GenericInterstitialConfig(getAdNetworkJson(AdSdk.INMOBI));
                        break;
                    case REWARDED:
                        toCache = new AdapterConfig(getAdNetworkJson(AdSdk.INMOBI));
                        break;
                    case NATIVE:
                        toCache = new NativeObjectConfig(getAdNetworkJson(AdSdk.INMOBI));
                        break;
                    default:
                        return null;
                }
                break;
            case PANGLE:
                switch (format) {
                    case BANNER:
                        toCache = new BannerConfig(getAdNetworkJson(AdSdk.PANGLE));
                        break;
                    case INTERSTITIAL:
                        toCache = new InterstitialConfig3(getAdNetworkJson(AdSdk.PANGLE));
                        break;
                    case REWARDED:
                        toCache = new RewardedUrlConfig(getAdNetworkJson(AdSdk.PANGLE));
                        break;
                    case NATIVE:
                        toCache = new NativeAdConfig(getAdNetworkJson(AdSdk.PANGLE));
                        break;
                    default:
                        return null;
                }
                break;
            case MYTARGET:
                switch (format) {
                    case BANNER:
                        toCache = new BannerAdConfig(getAdNetworkJson(AdSdk.MYTARGET));
                        break;
                    case INTERSTITIAL:
                        toCache = new MyTargetLoader(getAdNetworkJson(AdSdk.MYTARGET));
                        break;
                    case REWARDED:
                        toCache = new RewardedConfig(getAdNetworkJson(AdSdk.MYTARGET));
                        break;
                    case NATIVE:
                        toCache = new MyTargetNativeConfig(getAdNetworkJson(AdSdk.MYTARGET));
                        break;
                    default:
                        return null;
                }
                break;
            case PREBID:
                switch (format) {
                    case BANNER:
                        toCache = new PrebidAdNetworkBannerConfig(getAdNetworkJson(AdSdk.PREBID));
                        break;
                    case INTERSTITIAL:
                        toCache = new MediatorConfig(getAdNetworkJson(AdSdk.PREBID));
                        break;
                    case REWARDED:
                        toCache = new PrebidEventHandler(getAdNetworkJson(AdSdk.PREBID));
                        break;
                    case NATIVE:
                        toCache = new NativeAdData(getAdNetworkJson(AdSdk.PREBID));
                        break;
                    default:
                        return null;
                }
                break;
            case MESON:
                switch (format) {
                    case BANNER:
                        toCache = new NetworkConfigParser(getAdNetworkJson(AdSdk.MESON));
                        break;
                    case INTERSTITIAL:
                        toCache = new InterstitialConfig2(getAdNetworkJson(AdSdk.MESON));
                        break;
                    case REWARDED:
                        toCache = new RewardedConfig3(getAdNetworkJson(AdSdk.MESON));
                        break;
                    case NATIVE:
                        // NATIVE is accepted for MESON but builds nothing, so a null is cached and
                        // later getAdapter calls return that null.
                        break;
                    default:
                        return null;
                }
                break;
            case YANDEX:
                switch (format) {
                    case BANNER:
                        toCache = new AdNetworkConfig7(getAdNetworkJson(AdSdk.YANDEX), "banner");
                        break;
                    case INTERSTITIAL:
                        toCache = new InterstitialConfig5(getAdNetworkJson(AdSdk.YANDEX));
                        break;
                    case REWARDED:
                        toCache = new RewardedAdConfig(getAdNetworkJson(AdSdk.YANDEX));
                        break;
                    default:
                        return null;
                }
                break;
            case FYBER:
                switch (format) {
                    case BANNER:
                        toCache = new BannerPlacementConfig(getAdNetworkJson(AdSdk.FYBER));
                        break;
                    case INTERSTITIAL:
                        toCache = new InterstitialNetworkConfig(getAdNetworkJson(AdSdk.FYBER));
                        break;
                    case REWARDED:
                        toCache = new RewardedConfig5(getAdNetworkJson(AdSdk.FYBER));
                        break;
                    default:
                        return null;
                }
                break;
            case BIGO_ADS:
                switch (format) {
                    case BANNER:
                        toCache = new BannerAdParams(getAdNetworkJson(AdSdk.BIGO_ADS));
                        break;
                    case INTERSTITIAL:
                        toCache = new BigoInterstitialConfigBase(getAdNetworkJson(AdSdk.BIGO_ADS));
                        break;
                    case REWARDED:
                        toCache = new ChartboostRewardedConfig(getAdNetworkJson(AdSdk.BIGO_ADS));
                        break;
                    case NATIVE:
                        toCache = new NativeConfig(getAdNetworkJson(AdSdk.BIGO_ADS));
                        break;
                    default:
                        return null;
                }
                break;
            case MOLOCO:
                switch (format) {
                    case INTERSTITIAL:
                        toCache = new InterstitialAdConfig4(getAdNetworkJson(AdSdk.MOLOCO));
                        break;
                    case REWARDED:
                        toCache = new RewardedAdParams(getAdNetworkJson(AdSdk.MOLOCO));
                        break;
                    default:
                        return null;
                }
                break;
            case BID_MACHINE:
                switch (format) {
                    case BANNER:
                    case NATIVE:
                        // Lower-casing with Locale.ROOT keeps the result independent of the device
                        // locale; under a Turkish locale NATIVE would otherwise get a dotless i.
                        // BANNER becomes "banner" and NATIVE becomes "native".
                        toCache = new AdNetworkConfig8(getAdNetworkJson(AdSdk.BID_MACHINE), format.name().toLowerCase(Locale.ROOT));
                        break;
                    case INTERSTITIAL:
                        toCache = new BidMachineConfig(getAdNetworkJson(AdSdk.BID_MACHINE), format.name().toLowerCase(Locale.ROOT));
                        break;
                    case REWARDED:
                        // REWARDED reuses the interstitial class with a fixed "rewarded" type.
                        toCache = new BidMachineConfig(getAdNetworkJson(AdSdk.BID_MACHINE), "rewarded");
                        break;
                    default:
                        return null;
                }
                break;
            default:
                return null;
        }
        // Replaces the null placeholder put by getAdapter, or creates the map on first use.
        if (adInstances.get(network) == null) {
            adInstances.put(network, new HashMap<>());
        }
        adInstances.get(network).put(format, toCache);
        return toCache;
    }

    public DataCollector getDataCollector() {
        return dataCollector;
    }

    public final JSONObject getAdNetworkJson(AdSdk network) {
        // Ad SDK-level JSON, used to build adapters, as opposed to the mediation JSON from
        // getAdNetworkConfig.
        return SdkConfigHolder.INSTANCE.getSdkConfig().getAdSdkConfig(network);
    }
}
