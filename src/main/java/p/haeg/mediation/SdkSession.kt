/*
 * Holds process-wide session state: a session UUID and start time fixed on first read, cached app
 * and package info, the API key, a counter and the WebView user agent. initialize runs once and
 * hands SessionResetAction to runWhenReady. runWhenReady first makes a user agent available, from
 * memory, then from storage when the SDK version is unchanged, then from a new WebView on the main
 * thread. Only after that does it run the action. User agents taken from a WebView or from
 * setUserAgent are saved to storage under "ua".
 */
package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.storage.AHStorage
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object SdkSession {
    /**
     * Each lazy value is computed on first read and then stays fixed for the process;
     * SessionResetAction forces the id and start time to be read.
     */
    private val sessionUuidValue: UUID by lazy(SessionStartTimeProvider)
    private val sessionStartTime: Long by lazy(CurrentTimeProvider)
    private val manufacturerCheck: Boolean by lazy(ManufacturerCheck)
    private val packageNameValue: String? by lazy(PackageNameProvider)
    private val appVersionValue: String? by lazy(AppVersionProvider)
    /**
     * Computed once when the object initializes, so a stored version written later in this process
     * is not seen.
     */
    private val sdkVersionChanged: Boolean = checkSdkVersionChanged()

    lateinit var apiKey: String
    var counter = 0
    val initStarted = AtomicBoolean(false)

    private var userAgent: String = ""
    private val userAgentSet = AtomicBoolean(false)

    fun getSessionUuid(): UUID = sessionUuidValue

    fun getSessionStartMillis(): Long = sessionStartTime

    /** Duration of the current session in seconds. */
    fun getSessionDurationSeconds(): Long =
        TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - getSessionStartMillis())

    fun getAppVersion(): String? = appVersionValue

    fun getPackageName(): String? = packageNameValue
    fun getUserAgent(): String = userAgent

    fun incrementCounter(): Int {
        return ++counter
    }

    /**
     * A WebView needs the main thread, and failures are logged and leave the flag unset. On
     * success, it overwrites any user agent already held.
     */
    fun fetchUserAgent() {
        AppHarbr.getContext()?.let {
            try {
                WebView(it).settings.userAgentString.let { ua ->
                    userAgent = ua
                    AHStorage.getInstance().putString("ua", userAgent)
                    userAgentSet.set(true)
                }
            } catch (e: Exception) {
                Logger2.logException(e)
            }
        }
    }

    fun isSdkVersionChanged(): Boolean = sdkVersionChanged

    fun checkSdkVersionChanged(): Boolean {
        // Any stored value other than this literal counts as changed, including the "0" default
        // when nothing was stored.
        val currentVersion = "2.23.0"
        val previousVersion = AHStorage.getInstance().getString("sdk_last_version", "0")
        return currentVersion != previousVersion
    }

    fun isUserAgentMissing(): Boolean = !userAgentSet.get()

    /**
     * Only the first call proceeds; later calls return at once.
     */
    fun initialize() {
        if (initStarted.get()) {
            return
        }
        initStarted.set(true)
        runWhenReady(SessionResetAction)
    }

    /**
     * The action may run later on the main thread rather than before this returns. After an SDK
     * update, the stored "ua" is skipped and a fresh WebView is made. A stored value loaded here
     * does not set userAgentSet, so isUserAgentMissing stays true and setUserAgent can still
     * replace it.
     */
    fun runWhenReady(action: () -> Unit) {
        if (userAgent.isNotEmpty()) {
            action()
            return
        }
        if (!sdkVersionChanged) {
            val saved = AHStorage.getInstance().getString("ua", null)
            if (saved != null) {
                userAgent = saved
                action()
                return
            }
        }
        if (AdUtils.isMainThread()) {
            fetchUserAgent()
            action()
        } else {
            // WebView must be created on the main thread
            ScopeHolder.lazyScope.launch(Dispatchers.Main) {
                fetchUserAgent()
                action()
            }
        }
    }

    /**
     * Accepts only the first non-empty value, and only if no WebView fetch has already succeeded.
     */
    fun setUserAgent(ua: String?) {
        if (!userAgentSet.get() && !ua.isNullOrEmpty()) {
            userAgentSet.set(true)
            userAgent = ua
            AHStorage.getInstance().putString("ua", userAgent)
        }
    }
}
