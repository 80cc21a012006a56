package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media

import io.ktor.client.plugins.HttpRequestRetry

internal class RetryDelay : (HttpRequestRetry.DelayContext, Int) -> Long {
    // Constant delay, independent of the retry number.
    override fun invoke(delayContext: HttpRequestRetry.DelayContext, retry: Int): Long {
        return 100L
    }
}
