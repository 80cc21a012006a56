/*
 * Puts a wrapping listener on a MyTarget banner view so load, show and click events are observed
 * and then passed on to the listener the view had before. stopInternal keeps the view's current
 * listener and startInternal installs the wrapper. On load, the wrapper stores the view, builds
 * extra data and, in a coroutine, creates a banner handler before calling the kept listener on the
 * main thread. Show and click reach that handler before the kept listener.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class MyTargetAdapter2(private val mediationParams: MediationParams) :
    BaseAdHolder<com.my.target.ads.MyTargetView>(mediationParams) {

    private var savedListener: com.my.target.ads.MyTargetView.MyTargetViewListener? = null
    /**
     * Created once per instance; loadAdObject returns this same wrapper.
     */
    private var adListener: com.my.target.ads.MyTargetView.MyTargetViewListener? = createListener()

    init {
        resetState()
    }

    override fun loadAdObject(): Any? {
        return adListener
    }

    // Installs the wrapping listener on the ad view
    override fun startInternal() {
        val adReference = adReference
        if (adReference != null) {
            // If the view was collected or is not a MyTargetView, no listener is installed.
            val view = adReference.get() as? com.my.target.ads.MyTargetView
            view?.listener = adListener
        }

    }

    // Keeps the view's current listener so callbacks can be forwarded to it
    override fun stopInternal() {
        val adReference = adReference
        if (adReference != null) {
            val view = adReference.get() as? com.my.target.ads.MyTargetView
            savedListener = view?.listener
        }
    }

    private fun createListener() =
        object : com.my.target.ads.MyTargetView.MyTargetViewListener {
            override fun onLoad(view: com.my.target.ads.MyTargetView) {
                try {
                    reset()
                    adReference = WeakReference(view)
                    val extraData = createAdInfo(view, null, null)
                    extraData.adNetworkSdk = AdSdk.MYTARGET
                    // createAdInfo has just set adUnitId to the view's simple class name, for
                    // example "MyTargetView", so that name is copied here.
                    extraData.adUnitId = adUnitId
                    scope?.launch {
                        val result = createRequest(view, extraData, "MyTargetMediationAdapter")
                        adNetworkHandler = MyTargetBannerAdapter2(result)
                        adNetworkHandler?.onAdLoaded(view)
                        // The kept listener hears onLoad on the main thread only after the handler
                        // exists and has been told of the load.
                        withContext(Dispatchers.Main) {
                            savedListener?.onLoad(view)
                        }
                    }
                } catch (e: Exception) {
                    // If setup throws before the launch, the load is still forwarded so the kept
                    // listener still hears it.
                    Logger2.log(e)
                    savedListener?.onLoad(view)
                }
            }

            override fun onNoAd(error: com.my.target.common.models.IAdLoadingError, view: com.my.target.ads.MyTargetView) {
                savedListener?.onNoAd(error, view)
            }

            override fun onShow(view: com.my.target.ads.MyTargetView) {
                eventReporter.markReleased()
                // The handler gets the view stored in adReference by onLoad; a collected view
                // arrives as null.
                adNetworkHandler?.onAdPrepared(adReference?.get() as? com.my.target.ads.MyTargetView)
                savedListener?.onShow(view)
            }

            override fun onClick(view: com.my.target.ads.MyTargetView) {
                adNetworkHandler?.onAdClicked()
                savedListener?.onClick(view)
            }

        }

    override fun createAdInfo(
        view: com.my.target.ads.MyTargetView,
        networkInstance: String?,
        duplicatedAdInstance: Any?
    ): MediatorExtraData {
        val className = view.javaClass.simpleName
        adUnitId = className
        return MediatorExtraData(AdSdk.MYTARGET, view, AdFormat.BANNER, className)
    }

}
