/*
 * Wraps a BidMachine ad so its creative id, content type and ad markup can be read through the
 * BaseAdData interface. setRef does all the work. It reads the creative id and video format from
 * the auction result. For formats other than banner, it then tries to pull markup through
 * AdDataExtractor using the config's data details, and falls back to parsing the protobuf
 * rendering configuration. Markup that begins with an XML declaration marks the creative as VAST.
 * getSessionId hands back the markup and clear drops it.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import com.explorestack.protobuf.adcom.Ad
import io.bidmachine.BidMachineAd
import io.bidmachine.CreativeFormat
import io.bidmachine.protobuf.AdExtension
import java.lang.ref.WeakReference

class BidMachineAdWrapper(
    private val adFormat: AdFormat,
    private val config: AdNetworkConfig8
) : BaseAdData<Any>() {
    /**
     * Stays null until setRef finds markup, and goes back to null after clear.
     */
    private var adMarkup: String? = null
    private var creativeId = ""
    /**
     * Remains HTML unless detectVideoFormat sees a video creative.
     */
    private var assetType = AdContentType.HTML
    private var creativeType = AdMarkupType2.MRAID
    val isVast get() = creativeType == AdMarkupType2.VAST

    override fun getSessionId(): String? {
        return adMarkup
    }

    override fun clear() {
        adMarkup = null
    }

    override fun getData(): Void? = null

    override fun onDestroy() {
        // not implemented
    }

    override fun getType(): AdContentType {
        return assetType
    }

    override fun getVersion(): String {
        return creativeId
    }

    override fun setRef(adView: WeakReference<Any>) {
        // Once a non-blank creative id is stored, later calls do nothing; while it is still empty,
        // each call runs detection and extraction again.
        if (creativeId.isNotBlank()) return
        // The cast below is tried only when the BidMachine SDK class can be found.
        if (!AdUtils.isClassPresentCached("io.bidmachine.BidMachineAd")) return

        val ad = adView.get() as? BidMachineAd<*, *, *, *, *, *> ?: return
        detectVideoFormat(ad)
        creativeId = ad.auctionResult?.creativeId ?: ""
        // Banners keep only the creative id and format; no markup is looked up for them.
        if (adFormat != AdFormat.BANNER) {
            try {
                var isHandled = false
                // The markup is read from the extraction result's parent, which must be a Map
                // holding a String under the same key used for the lookup.
                AdDataExtractor.extract<String>(
                    sourceObj = ad,
                    adObjectType = AdObjectType.UNCACHEABLE,
                    adObjectId = config.getDataDetails().key,
                    adObjectLoaderDetails = config.getDataDetails().md
                )?.parent?.let { parent ->
                    adMarkup = (parent as? Map<*, *>)?.get(config.getDataDetails().key) as? String
                    adMarkup?.let {
                        if (it.startsWith("<?xml")) {
                            creativeType = AdMarkupType2.VAST
                        }
                        // Set only when a String markup was actually found, so a missing or
                        // non-String value falls through to the protobuf path.
                        isHandled = true
                    }
                }
                if (!isHandled) {
                    parseRenderingConfig(ad)
                }
            } catch (e: Exception) {
                Logger2.log(e)
            }
        }
    }

    /* Reads the MRAID markup from the BidMachine protobuf rendering configuration. */
    private fun parseRenderingConfig(adObj: Any?) {
        try {
            if (!AdUtils.isClassPresentCached("com.explorestack.protobuf.adcom.Ad")
                || !AdUtils.isClassPresentCached("io.bidmachine.protobuf.AdExtension")
            ) return
            // Resolves the protobuf Ad from the ad object first, then the AdExtension from that
            // Ad; the rendering configuration is parsed from the extension's bytes.
            val protobufAd = ReflectionUtils.resolve(
                AdObjectType.BID_MACHINE_PROTOBUF_AD,
                Ad::class.java,
                adObj,
                2
            )
            val lite = ReflectionUtils.resolve(
                AdObjectType.BID_MACHINE_PROTOBUF_AD_EXTENSION,
                AdExtension::class.java,
                protobufAd,
                1
            )
            // Only the first ad of each phase is checked, and a later phase whose first ad is
            // named "mraid" overwrites an earlier one; an empty ads list throws here and the catch
            // logs it.
            AdExtension.parseFrom(lite?.toByteArray())?.renderingConfiguration?.phasesList?.forEach {
                val component = it?.adsList?.get(0)
                if (component?.name == "mraid") {
                    adMarkup = component.source
                }
            }
            adMarkup?.let {
                // Unlike the extractor path, this can also set the type back to MRAID.
                creativeType = if (it.startsWith("<?xml")) AdMarkupType2.VAST else AdMarkupType2.MRAID
            }

        } catch (e: Exception) {
            Logger2.log(e)
        }
    }

    private fun detectVideoFormat(ad: BidMachineAd<*, *, *, *, *, *>) {
        if (AdUtils.isClassPresentCached("io.bidmachine.CreativeFormat")
            && ad.auctionResult?.creativeFormat == CreativeFormat.Video) {
            assetType = AdContentType.VIDEO
        }
    }
}
