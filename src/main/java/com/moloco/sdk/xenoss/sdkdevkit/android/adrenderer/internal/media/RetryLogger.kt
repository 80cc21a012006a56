/*
 * Logs the retry count and request URL under the downloader's tag. It works as a request-modifying
 * hook for HttpRequestRetry and leaves the request builder unchanged.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media

import com.moloco.sdk.internal.MolocoLogger
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.request.HttpRequestBuilder

internal class RetryLogger(private val downloader: MediaDownloader) :
    (HttpRequestRetry.ModifyRequestContext, HttpRequestBuilder) -> Unit {
    override fun invoke(context: HttpRequestRetry.ModifyRequestContext, builder: HttpRequestBuilder) {
        MolocoLogger.info(
            downloader.tag,
            "Retry attempt #${context.retryCount} for ${context.request.url}"
        )
    }
}
