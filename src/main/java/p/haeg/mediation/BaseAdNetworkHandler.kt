/*
 * Turns ad lifecycle callbacks into events on the params' event bus, and for full-screen formats
 * waits for an allowed activity before publishing that the ad activity is shown. Allowed
 * activities are the class names in the controller's params. If the current activity is not
 * allowed, the handler subscribes to foreground changes on the global dispatcher and unsubscribes
 * once an allowed one appears or onAdDisplayed runs. onAdDisplayed tears everything down and drops
 * the controller, so later controller calls become no-ops.
 */
package p.haeg.mediation

import android.app.Activity
import java.lang.ref.WeakReference

abstract class BaseAdNetworkHandler(
    val adNetworkParams: AdNetworkParams,
    var adInstance: AdFeatureController?
) : AdAdapterListener {

    val webViewLoader = WebViewLoader()
    val eventDispatcher: EventBus = adNetworkParams.eventBus
    /**
     * Alias of eventDispatcher; both publish on the bus owned by adNetworkParams.
     */
    val eventBus: EventBus get() = eventDispatcher

    open fun onAdPaused2() {}

    open fun onAdResumed() {}

    fun getParams(): AdNetworkParams {
        return adNetworkParams
    }

    fun getAdParams(): AdNetworkParams = adNetworkParams

    fun getNetworkParams(): AdNetworkParams = adNetworkParams

    override fun getAdInfo(): AdNetworkParams = adNetworkParams

    override fun onAdCompleted() {}

    override fun onAdDestroyed() {}

    // The holder's start of a new ad cycle: the handler resets for the next ad
    override fun onAdPaused() {
        reset()
    }

    open fun reset() {}

    override fun onAdClicked() {
        eventDispatcher.publish(AdEvent.ON_AD_CLICKED, true)
    }

    override fun onAdClosed() {
        // The controller is triggered before the close event is published.
        adInstance?.triggerAdAdapter()
        eventDispatcher.publish(AdEvent.ON_AD_CLOSED, null)
    }

    override fun onAdReleased() {
        adInstance?.triggerPlayerAdController()
    }

    override fun onAdPrepared(adObject: Any?) {
        notifyAdDisplayed(adObject)
    }

    fun notifyAdDisplayed(adObject: Any?) {
        // Consumption is tracked for the request's own ad object, while the event carries the
        // object passed in.
        trackUserConsumed(adNetworkParams.mediatorExtraData.adObject)
        eventDispatcher.publish(AdEvent.ON_AD_DISPLAYED, adObject)
        // Only full-screen formats go on to activity matching; other formats just publish the
        // displayed event.
        if (adNetworkParams.mediatorExtraData.adFormat.isFullScreenFormat()) {
            showAd(adObject)
        }
    }

    override fun onAdLoaded(adObject: Any?) {
        trackUserConsumed(adNetworkParams.mediatorExtraData.adObject)
        eventDispatcher.publish(AdEvent.ON_AD_LOADED, adObject)
    }

    override fun onAdDisplayed() {
        // Stops waiting for foreground activities, destroys the params, cancels the loader and
        // releases the controller, then clears it so getClassNames returns null.
        unsubscribeForeground()
        adNetworkParams.destroy()
        webViewLoader.cancel()
        adInstance?.releaseAll()
        adInstance = null
    }

    fun getClassNames(): List<String>? {
        return adInstance?.adParams?.displayActivityClassNameList
    }

    open fun showAd(adObject: Any?) {
        val classNames = getClassNames()
        // Nothing is shown when no listed class name can be loaded, including when the list is
        // null or empty.
        if (!hasAvailableClass(classNames)) return

        // An allowed Activity passed as the ad object takes priority over the current activity, as
        // with the fallback activity from showAdWhenForeground.
        if (adObject is Activity && isActivityAllowed(adObject)) {
            onAdActivityDisplayed(adObject)
            return
        }
        val activity = CurrentActivityHolder.getCurrentActivity()
        if (isActivityAllowed(activity)) {
            onAdActivityDisplayed(activity)
        } else {
            showAdWhenForeground()
        }
    }

    fun trackUserConsumed(adObject: Any?) {
        // Publishes on the global dispatcher only while the object's lifecycle is active.
        if (AdLifecycleRegistry.isLifecycleActive(adObject)) {
            RemoteConfig.eventDispatcher.publish(
                AdEvent.APP_ON_USER_CONSUMED, adObject
            )
        }
    }

    // Without activity tracking the fallback is used, otherwise the next foreground activity is awaited
    fun showAdWhenForeground() {
        if (!CurrentActivityHolder.isActivityTracked()) {
            ReflectionHelper.getCurrentActivity()?.let(::showAd)
        } else {
            RemoteConfig.eventDispatcher
                .subscribe(AdEvent.APP_ON_FOREGROUND_ACTIVITY_CHANGED, ::onForegroundActivityChanged)
        }
    }

    private fun onForegroundActivityChanged(activityRef: WeakReference<Activity>?) {
        activityRef?.get()?.let {
            // An activity that is not allowed leaves the subscription in place, so the next change
            // is checked too.
            if (isActivityAllowed(it)) {
                unsubscribeForeground()
                onAdActivityDisplayed(it)
            }
        }
    }

    open fun onAdActivityDisplayed(activity: Activity?) {
        eventDispatcher.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
    }

    fun unsubscribeForeground() {
        RemoteConfig.eventDispatcher.unsubscribe(
            AdEvent.APP_ON_FOREGROUND_ACTIVITY_CHANGED, ::onForegroundActivityChanged
        )
    }

    fun hasAvailableClass(classNames: List<String>?): Boolean {
        return classNames?.any { className ->
            AdUtils.isClassPresentCached(className)
        } == true
    }

    fun isActivityAllowed(activity: Activity?): Boolean {
        // Needs an exact class-name match; a null list or null activity gives false.
        return getClassNames()?.contains(activity?.javaClass?.name) ?: false
    }
}
