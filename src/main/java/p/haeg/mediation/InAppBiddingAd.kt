package p.haeg.mediation

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

class InAppBiddingAd(
    private val inAppBidding: InAppBidding,
    override val dataExtractor: InAppBidMarkup,
    private val mediatorExtraData: MediatorExtraData?,
    private val adType: AdFormatType?,
    eventBus: EventBus?
) : ActivityAdWatcher(null, eventBus), AdTypeProvider {

    override fun getNoContent(): Nothing? = null

    override fun getAdInfo(externalAdInfo: Any?): String = dataExtractor.crid

    override fun getWatchState(): AdType = dataExtractor.creativeType

    override fun getAdSdk(): AdSdk = AdSdk.NIMBUS

    override fun getContainer(): ViewGroup? = mediatorExtraData?.adObject as? ViewGroup

    override fun getPlacementId(): String? = dataExtractor.vastMarkup

    override fun getAdUnitId(): String = mediatorExtraData?.adUnitId ?: ""

    override fun getAdType(): AdFormatType? = adType

    override fun getDataToken(): String? = dataExtractor.mraidMarkup

    override fun getExtraTag(): String? = mediatorExtraData?.networkId

    override fun getBannerObject(): AdSize = mediatorExtraData?.getAdSize(AdFormat.BANNER) ?: AdSize(AdFormat.BANNER)

    override fun getMediatorSdk(): AdSdk = mediatorExtraData?.mediatorSdk ?: AdSdk.NONE

    override fun onAdLoaded(ad: Any?) {
        dataExtractor.biddingRef = WeakReference(inAppBidding)
    }

    override fun release() {
        super.release()
        mediatorExtraData?.release()
    }

    override fun onCleared() = Unit
}
