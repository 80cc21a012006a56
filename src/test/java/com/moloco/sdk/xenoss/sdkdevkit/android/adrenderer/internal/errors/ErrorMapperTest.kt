/*
 * Checks the error-type conversions by name. An MraidErrorType maps to the banner or fullscreen
 * type with the same text after WEBVIEW_, except the show-failed error, which keeps its own name.
 * A StaticAdErrorType maps by renaming its STATIC_AD_ prefix.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ErrorMapperTest {
    @Test
    fun mraidErrorsMapToTheirBannerAndFullscreenCounterparts() {
        for (error in MraidErrorType.values()) {
            // A name without WEBVIEW_ gives an empty kind, so its expected target is
            // MRAID_BANNER_WEBVIEW_ or MRAID_FULLSCREEN_WEBVIEW_ with nothing after.
            val kind = error.name.substringAfter("WEBVIEW_", "")
            val showFailed = error == MraidErrorType.MRAID_FULLSCREEN_AD_ACTIVITY_SHOW_FAILED_ERROR
            assertEquals(if (showFailed) error.name else "MRAID_BANNER_WEBVIEW_$kind", error.toBannerError().name)
            assertEquals(if (showFailed) error.name else "MRAID_FULLSCREEN_WEBVIEW_$kind", error.toFullscreenError().name)
        }
    }

    @Test
    fun staticAdErrorsMapOneToOne() {
        for (error in StaticAdErrorType.values()) {
            assertEquals(error.name.replace("STATIC_AD_", "STATIC_BANNER_AD_"), error.toStaticBannerError().name)
            assertEquals(error.name.replace("STATIC_AD_", "STATIC_FULLSCREEN_AD_"), error.toStaticFullscreenError().name)
        }
    }
}
