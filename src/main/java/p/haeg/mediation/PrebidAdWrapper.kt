package p.haeg.mediation

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

class PrebidAdWrapper(
    val inAppBidding: InAppBidding,
    extraAdObjects: List<String>?,
    private val dataExtractor: PrebidAdNetworkData,
    val mediatorExtraData: MediatorExtraData?,
    val formatType: AdFormatType?,
    eventBus: EventBus?
) : ActivityAdWatcher<PrebidAdNetworkData, Void?>(extraAdObjects, eventBus),
    AdTypeProvider {

    override val adType: AdFormatType?
        get() = formatType

    override val adUnitId: String
        get() = mediatorExtraData?.adUnitId ?: ""

    override val adSdk: AdSdk
        get() = AdSdk.PREBID

    override val mediatorSdk: AdSdk
        get() = mediatorExtraData?.mediatorSdk ?: AdSdk.NONE

    override val adFormatInfo: AdSize
        get() = mediatorExtraData?.getAdSize(AdFormat.BANNER) ?: AdSize(AdFormat.BANNER)

    override val mediatorKey: String?
        get() = mediatorExtraData?.placement

    override val bidKey: String?
        get() = dataExtractor.mraidMarkup

    override val bidRequestId: String?
        get() = dataExtractor.vastXml

    override fun onAdLoaded(ad: Any?) {
        dataExtractor.setAdObject(
            WeakReference(
                PrebidHelper.findPrebidObject(inAppBidding, mediatorExtraData)
            )
        )
    }

    override fun getDataExtractor(): PrebidAdNetworkData {
        return dataExtractor
    }

    override fun getAdNetworkInstance(): Void? {
        return null
    }

    override fun getAdResponse(extraAdObject: Any?): String {
        return dataExtractor.rawData
    }

    override fun getContainer(): ViewGroup? {
        return mediatorExtraData?.adView as? ViewGroup
    }

    override fun getWatchState(): AdType {
        return dataExtractor.contentType
    }

    override fun onAdShown() {}

    override fun release() {
        (inAppBidding as? ViewGroup)?.setOnHierarchyChangeListener(null)
        super.release()
        mediatorExtraData?.release()
    }
}
