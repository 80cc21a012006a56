/*
 * Tracks one displayed ad of a given format through its events and writes a record of it when the
 * ad closes. fillEventsData subscribes one handler per event. ON_PARAMS_READY creates the record,
 * while the display, click, block and force-close handlers only update an existing one, so those
 * events are dropped if they arrive before params. On close the record gets its end time and
 * duration, goes to the abnormal-ad store, and the task finishes; releaseResources drops the
 * record.
 */
package com.appharbr.sdk.engine.features.abnormalads

import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.adformat.AdFormat
import p.haeg.mediation.AbnormalAdStore
import p.haeg.mediation.AdContent
import p.haeg.mediation.AdEvent
import p.haeg.mediation.EventSubscription
import p.haeg.mediation.EventsDataProvider
import p.haeg.mediation.OneShotTask
import p.haeg.mediation.RemoteConfig
import p.haeg.mediation.SdkSession

/**
 * Follows one displayed ad from its parameters to its close (clicks, blocks, force closes) and
 * records it in the abnormal-ad store when it closes.
 */
class AbNormalAdFlow(private val adFormat: AdFormat) : OneShotTask(), EventsDataProvider {

    private val eventsData = mutableListOf<EventSubscription<*>>()
    private var ad: AbNormalAd? = null

    /**
     * No task is created while RemoteConfig reports idle, so no ad is tracked then.
     */
    override fun create(onDoneCallback: () -> Unit): OneShotTask? =
        if (!RemoteConfig.isIdle) super.create(onDoneCallback) else null

    override fun getEventsData(): MutableList<EventSubscription<*>> = eventsData

    override fun fillEventsData() {
        eventsData.add(EventSubscription(AdEvent.ON_PARAMS_READY, ::onParamsReady))
        eventsData.add(EventSubscription(AdEvent.ON_AD_DISPLAYED, ::onAdDisplayed))
        eventsData.add(EventSubscription(AdEvent.ON_AD_CLICKED, ::onAdClicked))
        eventsData.add(EventSubscription(AdEvent.ON_AD_BLOCKED, ::onAdBlocked))
        eventsData.add(EventSubscription(AdEvent.AFTER_AD_FORCE_CLOSED, ::onAdForceClosed))
        eventsData.add(EventSubscription(AdEvent.ON_AD_CLOSED, ::onAdClosed))
    }

    private fun onParamsReady(content: AdContent?) {
        content ?: return
        // Missing ids become empty strings and a missing class or network becomes -1, matching
        // AbNormalAd's defaults.
        ad = AbNormalAd(
            imp_id = content.impressionId.toString(),
            pimp_id = SdkSession.getSessionUuid().toString(),
            creative_id = content.resolveCustomId() ?: "",
            unit_id = content.adUnitId ?: "",
            ad_format = adFormat.id,
            ad_format_class = content.adFormatConfig?.key ?: -1,
            ad_network = content.adapterSdk?.id ?: -1,
            created_time = System.currentTimeMillis()
        )
    }

    private fun onAdDisplayed(view: Any?) {
        ad?.display_time = System.currentTimeMillis()
    }

    private fun onAdClicked(clicked: Any?) {
        ad?.apply {
            this.clicked = true
            // clicks counts every click, while clicked only records that at least one happened.
            clicks++
        }
    }

    private fun onAdBlocked(reasons: Array<AdBlockReason>?) {
        ad?.apply {
            blocked = true
            block_time = System.currentTimeMillis()
            // A later block replaces the trigger list rather than adding to it; null reasons give
            // an empty list.
            blocked_triggers = reasons?.map { it.id } ?: emptyList()
        }
    }

    private fun onAdForceClosed(target: Any?) {
        ad?.killed = true
    }

    private fun onAdClosed(closed: Any?) {
        ad?.let {
            it.closed = true
            it.end_time = System.currentTimeMillis()
            // duration stays 0 when no display was seen, because display_time then keeps its -1
            // default; a display at 1000 and a close at 4000 give 3000.
            if (it.display_time > 0) it.duration = it.end_time - it.display_time
            AbnormalAdStore.getInstance().recordAbnormalAd(it)
        }
        // finish runs even when no record exists, so the task always ends on close.
        finish()
    }

    override fun releaseResources() {
        ad = null
    }
}
