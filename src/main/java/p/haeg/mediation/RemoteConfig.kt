/*
 * Holds SDK-wide state in a single object: the loaded configuration, the ready and in-progress
 * flags, the init listener and the two ad registries. startInit or initWithTimeout calls
 * initialize, which starts the config refresh with initCallback. Each result from that callback
 * sets isSdkReady and runs cleanup or startup steps. Ad lookups and removals go to
 * adQualityManager's mediation references when mediation is integrated, and to adReferences
 * otherwise.
 */
package p.haeg.mediation

import android.view.ViewGroup
import p.haeg.mediation.UncaughtExceptionHandlerWrapper.CrashListener
import com.appharbr.sdk.adapter.AdQualityAdapterManager
import com.appharbr.sdk.configuration.AHSdkConfiguration
import com.appharbr.sdk.configuration.ConfigurationStore
import com.appharbr.sdk.configuration.model.AdapterStatus
import com.appharbr.sdk.engine.AdResult
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.listeners.AHRewardedAdDisplayListener
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener
import com.appharbr.sdk.storage.AHStorage
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers

object RemoteConfig {

    /**
     * instance and getSafeInstance both return this object, so Java code can reach it either way.
     */
    @JvmField val instance: RemoteConfig = this

    @JvmStatic fun getSafeInstance(): RemoteConfig = this

    var configuration: AHSdkConfiguration? = null

    /**
     * Created on first use, which is loadTimeouts after a successful init or the log text in
     * logAutoPlayInfo.
     */
    val sharedState by lazy { AdTimeoutConfig() }

    var eventDispatcher = EventBus(ScopeHolder.lazyScope)

    var rewardedDisplayListener: AHRewardedAdDisplayListener? = null

    val crashListener: CrashListener = object : CrashListener {
        override fun onCrash(throwable: Throwable) {
            // The throwable is wrapped in an Exception before it is reported.
            val exception = Exception(throwable)
            CrashReporter.INSTANCE.reportCrash(exception)
        }

        override fun onSessionEnd() {
            CrashReporter.INSTANCE.sendSavedCrashes(null)
        }
    }

    val initCallback: AdCallback2 = object : AdCallback2 {

        // A null result returns at once and leaves isInitInProgress set. Every non-null result
        // first initializes SdkSession. Results other than the three handled ones only clear the
        // in-progress flag.
        override fun onUpdate(result: AdResult2?) {
            if (result == null) return

            SdkSession.initialize()

            when (result) {
                AdResult2.SUCCESS -> {
                    onAutoTrackingSuccess()
                }
                AdResult2.SUCCESS_PERIODIC -> {
                    onPeriodicSuccess()
                }
                AdResult2.FAILURE_AND_STOP -> {
                    onFailureStop()
                }
                else -> {}
            }

            // Clearing the flag after each handled result lets startInit start a new
            // initialization later.
            isInitInProgress.set(false)
        }

        // Marks the SDK ready, reloads the ad config, loads timeouts and the configuration, and
        // clears caches and references. It then sends saved crashes and pending requests.
        // runInitChecks runs only from the reload callback, and the init listener is notified
        // last.
        private fun onAutoTrackingSuccess() {
            CurrentActivityHolder.resetTracking()
            isSdkReady.set(true)
            AdMuteUtils.applyMuteSettings()
            AdConfigManager.getInstance().reload { onConfigReloaded() }
            sharedState.loadTimeouts()
            runLoadConfig(RemoteConfig)
            runReleaseCaches(RemoteConfig)
            runClearReferences(RemoteConfig)
            crashListener.onSessionEnd()
            AdRequestManager.getInstance().flushPending()
            AdLoadScheduler.sendAbNormalAds(Dispatchers.IO)
            AdUtils.runSafely { notifyMediationInitSuccess() }
        }

        private fun onConfigReloaded() {
            runPrepareAds(RemoteConfig)
        }

        private fun notifyMediationInitSuccess() {
            initListener?.onSuccess()
            // Dropping the listener after it is called means a listener registers for one success
            // only.
            initListener = null
        }

        // A periodic success restores readiness and clears references, without reloading config or
        // calling the listener.
        private fun onPeriodicSuccess() {
            isSdkReady.set(true)
            runClearReferences(RemoteConfig)
        }

        // A stop result marks the SDK not ready, destroys the tracked views and drops the listener
        // without calling it.
        private fun onFailureStop() {
            isSdkReady.set(false)
            runClearViews(RemoteConfig)
            AdUtils.runSafely { clearInitListener() }
        }

        private fun clearInitListener() {
            initListener = null
        }
    }

    val isBlockAll: Boolean
        get() = configuration?.getDebug()?.isBlockAll ?: false

    val isDebug: Boolean
        get() = configuration?.getDebug()?.isDebug ?: false

    val isExpSample: Boolean by lazy {
        // With no configuration, the debug flag defaults to true, so its negation is false and the
        // sample is off. Because the value is lazy, it is fixed at first read. For example, with
        // debug false and exp_sample 0.3, the result is AdUtils.rollChance(0.3f).
        val debug = (configuration?.getDebug()?.isDebug ?: true).not()
        debug && AdUtils.rollChance(AHStorage.getInstance().getFloat("exp_sample", 0f))
    }

    @JvmField val adQualityManager = AdQualityAdapterManager()

    /**
     * Used for lookups when mediation is not integrated; directMediationAdReferences is used when
     * it is.
     */
    @JvmField val adReferences = AdInstanceRegistry<AdInstance>()

    /**
     * The JvmName gives Java callers getSdkReady() as the getter name.
     */
    @get:JvmName("getSdkReady") val isSdkReady = AtomicBoolean(false)

    @JvmField val isInitInProgress = AtomicBoolean(false)

    var initListener: OnAppHarbrInitializationCompleteListener? = null

    var isFreshInstall: Boolean = false

    @JvmStatic
    fun installCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(UncaughtExceptionHandlerWrapper(crashListener))
    }

    @JvmStatic
    val mediationAdQualityManager: AdQualityAdapterManager?
        get() = adQualityManager.takeIf { it.isMediationIntegrated }

    @JvmStatic
    fun clearReferences() {
        adQualityManager.directMediationAdReferences.clearAll()
        adReferences.clearAll()
    }

    /**
     * True only when the SDK is neither ready nor initializing, for example before the first
     * startInit.
     */
    val isIdle: Boolean
        get() = !isSdkReady.get() && !isInitInProgress.get()

    fun canInitialize(): Boolean {
        // Needs the process to be in the foreground, plus one of three conditions: init never
        // requested, the SDK version changed, or block-list config not stopped. For example,
        // requested, stopped and same version gives false.
        return (SdkConfigHolder.run { !blockListConfig.isInitRequested() || SdkSession.checkSdkVersionChanged() || !blockListConfig.isStopped() } &&
                AdUtils.isProcessForeground(AppHarbr.getContext(), SdkSession.getPackageName()))
    }

    fun releaseCaches() {
        ReflectionUtils.clearCache()
        AdMetadataJsonBuilder.clearCache()
        AdDataExtractor.clearCache()
    }

    @JvmStatic
    fun startInit() {
        // An init already in progress, or a false canInitialize(), makes this call do nothing. The
        // current initListener is passed on to initialize.
        if (!isInitInProgress.get() && canInitialize()) {
            isInitInProgress.set(true)
            SdkConfigHolder.blockListConfig.setInitRequested(true)
            initialize(initListener)
            AnrReporter.startAnrMonitor(Dispatchers.IO)
        }
    }

    @JvmStatic
    fun clearViews() {
        adQualityManager.removeAllViews()
        adReferences.destroyAll()
    }

    @JvmStatic
    fun reportNotSupportedAdapters() {
        if (Logger.isRateAllowed(ErrorType.AD_NETWORK_NOT_SUPPORTED)) {
            // The rate limit is checked once for the whole batch. Each VERSION_MISMATCH adapter is
            // then enqueued with a delay of (i + 1) * 100 ms, so the first goes at 100 ms and the
            // second at 200 ms.
            AdapterManager.adapters
                .filter { mapWithEach -> mapWithEach.value.status == AdapterStatus.VERSION_MISMATCH }
                .toList().forEachIndexed { i, pair ->
                    val adContent = AdContent("", pair.first).apply {
                        setRequestType(ErrorType.AD_NETWORK_NOT_SUPPORTED)
                        setTag(ErrorType.AD_NETWORK_NOT_SUPPORTED.name.lowercase())
                    }
                    val params = AdTaskRequest(adContent, ReportResponse::class.java, null)
                    AdRequestManager.getInstance().enqueue(params, (i + 1) * 100L, TimeUnit.MILLISECONDS, false)
                }
        }
    }
    
    @JvmStatic
    fun runInitChecks() {
        // The checks and reports run only while the app process is in the foreground.
        if (AdUtils.isProcessForeground(AppHarbr.getContext(), SdkSession.getPackageName())) {
            logAutoPlayInfo()
            reportNotSupportedAdapters()
        }
    }

    @JvmStatic
    fun logAutoPlayInfo() {
        // Sound counts as publisher-muted if either the configuration or the default-muted flag
        // says so. A trailing asterisk marks adapters whose status is VERSION_MISMATCH.
        Logger.sendEventWithLabel(ErrorType.PIMP, "pimp", "Auto play sound: featureFlag ${SdkConfigHolder.blockListConfig.isApsEnabled()}, publisher muted flag ${configuration?.isPublisherMuted() == true || SdkConfigHolder.blockListConfig.isMutedByDefault()}\nInterstitial Ad Time Limit: featureFlag ${SdkConfigHolder.blockListConfig.isInterstitialTimeLimitEnabled()}, Rewarded Ad Time Limit: featureFlag ${SdkConfigHolder.blockListConfig.isRewardedTimeLimitEnabled()}, publisher Interstitial Timeout $sharedState\n, Is Exp Config: $isExpSample, Config - ${SdkConfigHolder.sdkConfigProvider.getString("config_js", "")}, ${SdkConfigHolder.sdkConfigProvider.getString("config_ts")}, Is Fresh Install: $isFreshInstall, Is Debug: $isDebug, Network Sdk Versions: ${AdapterManager.adapters.entries.joinToString { "${it.key} = ${it.value.getSdkVersion()}${if (AdapterManager.getStatus(it.key) == AdapterStatus.VERSION_MISMATCH) "*" else ""}" }}")
    }

    @JvmStatic
    fun runLoadConfig(w: RemoteConfig) {
        w.loadConfiguration()
    }

    @JvmStatic
    fun runPrepareAds(w: RemoteConfig) {
        w.runInitChecks()
    }

    @JvmStatic
    fun runClearViews(w: RemoteConfig) {
        w.clearViews()
    }

    @JvmStatic
    fun runReleaseCaches(w: RemoteConfig) {
        w.releaseCaches()
    }

    @JvmStatic
    fun runClearReferences(w: RemoteConfig) {
        w.clearReferences()
    }

    fun loadConfiguration() {
        // A null load keeps the configuration already held.
        ConfigurationStore.load()?.let { configuration = it }
    }

    fun initialize(listener: OnAppHarbrInitializationCompleteListener?) {
        with(SdkConfigHolder) {
            blockListConfig.setInitRequested(true)
            // Replaces any earlier listener; initCallback receives the refresh results that later
            // notify it.
            initListener = listener
            startConfigRefresh(Dispatchers.IO, Dispatchers.Default, initCallback)
        }
    }

    fun onSdkStateChanged(isResumed: Boolean = false) {
    }

    fun initWithTimeout(timeOut: Long, listener: OnAppHarbrInitializationCompleteListener?) {
        // isFreshInstall is true when the stored ge_bl_exist flag reads false.
        isFreshInstall = AHStorage.getInstance().getBoolean("ge_bl_exist").not()
        onSdkStateChanged()
        AnrReporter.startAnrMonitor(Dispatchers.IO)
        // The crash handler is installed on the ad executor, not on the calling thread.
        AdExecutor.getInstance().execute(SafeRunnable { installCrashHandler() })
        AdLoadScheduler.sendAbNormalAdsAfterDelay(timeOut)
        // Unlike startInit, this path neither checks nor sets isInitInProgress before calling
        // initialize.
        initialize(listener)
    }

    @JvmStatic
    fun removeBannerViews(listOfViews: List<ViewGroup>) {
        // The views are removed from both registries, whichever mode is active.
        adQualityManager.removeBannerViews(listOfViews)
        adReferences.destroyBanners(listOfViews)
    }

    @JvmStatic
    fun registerAdId(imp: String?, adFormat: AdFormat) {
        // A null impression ID is ignored. Otherwise the ad unit is stopped only in the registry
        // for the current mode.
        imp?.let {
            if (adQualityManager.isMediationIntegrated) {
                adQualityManager.directMediationAdReferences.stopAdUnit(imp, adFormat)
            } else {
                adReferences.stopAdUnit(imp, adFormat)
            }
        }
    }

    @JvmStatic
    fun checkAdResult(data: Any?, adFormat: AdFormat): AdResult = data?.let {
        // In mediation mode the raw object is looked up. Otherwise a String is treated as an ad
        // unit ID and anything else as an ad instance. A null input gives an UNKNOWN result.
        if (adQualityManager.isMediationIntegrated) {
            adQualityManager.directMediationAdReferences.getAdResult(it, adFormat)
        } else {
            if (it is String) {
                adReferences.getAdResultByAdUnitId(it, adFormat)
            } else {
                adReferences.getAdResult(it, adFormat)
            }
        }
    } ?: AdResult(AdStateResult.UNKNOWN)

    @JvmStatic
    fun removeAd(adView: Any?, adFormat: AdFormat) {
        if (adView == null) return
        // Only banners are also disposed in AdLifecycleRegistry. Every format is then removed from
        // both registries.
        if (adFormat == AdFormat.BANNER) {
            AdLifecycleRegistry.disposeFor(adView)
        }
        adQualityManager.removeAd(adFormat, adView)
        adReferences.removeInstance(adFormat, adView)
    }
}
