/*
 * Tests the media downloader's chunk requests. A ktor OkHttp client with HttpRequestRetry uses
 * RetryDelay for the wait and RetryLogger on each retry. It meets one 500 and then a 206 from
 * MockWebServer, and both requests must carry the headers RangeHeaderBuilder sets. The second test
 * builds the headers alone for a final chunk with no ETag.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.http.HeadersBuilder
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MediaChunkRequestTest {
    private val downloader = MediaDownloader()

    @Test
    fun failedChunkRequestIsRetriedAfterTheDelayWithItsRangeHeaders() = runBlocking {
        MockWebServer().use { media ->
            media.enqueue(MockResponse().setResponseCode(500))
            media.enqueue(MockResponse().setResponseCode(206).setHeader("Content-Range", "bytes 0-512000/1000000").setBody("chunk"))
            val url = media.url("/video.mp4").toString()
            val client = HttpClient(OkHttp) {
                install(HttpRequestRetry) {
                    retryOnServerErrors(maxRetries = 2)
                    delayMillis(block = RetryDelay())
                    modifyRequest(RetryLogger(downloader))
                }
            }

            val started = System.nanoTime()
            val response = client.get(url) { headers(RangeHeaderBuilder(0, 1_000_000, downloader, "\"v1\"")) }

            assertEquals(206, response.status.value)
            // 100,000,000 ns is 100 ms, the least time RetryDelay is expected to wait before the
            // retry.
            assertTrue(System.nanoTime() - started >= 100_000_000)
            repeat(2) {
                val request = media.takeRequest()
                // Asking for bytes 0 to 1,000,000 gives a chunk ending at 512000. The second
                // test's request from 900,000 reaches the file end instead.
                assertEquals("bytes=0-512000", request.getHeader("Range"))
                assertEquals("\"v1\"", request.getHeader("If-Range"))
                assertEquals("\"v1\"", request.getHeader("ETag"))
            }
            // RetryLogger is expected to log under the MediaDownloader tag with the attempt number
            // and the URL.
            assertTrue(ShadowLog.getLogsForTag("MediaDownloader").any { it.msg == "Retry attempt #1 for $url" })
        }
    }

    @Test
    fun lastChunkEndsAtTheFileEndAndWithoutEtagHasNoIfRange() {
        val headers = HeadersBuilder().also(RangeHeaderBuilder(900_000, 1_000_000, downloader, null))

        assertEquals("bytes=900000-1000000", headers["Range"])
        // A null ETag leaves If-Range out.
        assertNull(headers["If-Range"])
    }
}
