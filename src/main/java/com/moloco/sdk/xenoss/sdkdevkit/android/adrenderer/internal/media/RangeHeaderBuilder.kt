/*
 * Adds the Range header, and the optional If-Range and ETag headers, to a chunked media download
 * request. It acts as a header-configuring function that the HTTP client applies, and it logs each
 * header under the downloader's tag.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media

import com.moloco.sdk.internal.MolocoLogger
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders

internal class RangeHeaderBuilder(
    private val rangeStart: Long,
    private val rangeEnd: Int,
    private val downloader: MediaDownloader,
    private val etag: String?
) : (HeadersBuilder) -> Unit {
    override fun invoke(headers: HeadersBuilder) {
        // Requests at most one chunk starting at rangeStart.
        val chunkSize = 512000L
        // For example, rangeStart 1000000 and rangeEnd 1200000 give "bytes=1000000-1200000",
        // because the end is clamped to rangeEnd. With rangeEnd 5000000 the result would be
        // "bytes=1000000-1512000".
        val rangeHeader = "bytes=$rangeStart-${kotlin.math.min(rangeStart + chunkSize, rangeEnd.toLong())}"

        MolocoLogger.info(
            downloader.tag,
            "Adding ${HttpHeaders.Range} header: $rangeHeader"
        )
        headers.append(HttpHeaders.Range, rangeHeader)

        // With an etag, If-Range asks the server to send this range only if the resource still
        // matches. If it does not match, the server sends the whole resource.
        etag?.let {
            MolocoLogger.info(
                downloader.tag,
                "Adding ${HttpHeaders.IfRange} header: $it"
            )
            headers.append(HttpHeaders.IfRange, it)

            MolocoLogger.info(
                downloader.tag,
                "Adding ${HttpHeaders.ETag} header: $it"
            )
            headers.append(HttpHeaders.ETag, it)
        }
    }
}
