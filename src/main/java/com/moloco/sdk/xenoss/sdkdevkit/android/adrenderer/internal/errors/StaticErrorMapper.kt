/*
 * Converts a static ad error type into its banner or fullscreen counterpart, pairing constants
 * that share the same suffix. Error handling can then report a generic rendering failure in the
 * form its ad format expects.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors

/**
 * The when has no else branch, so it compiles only while every StaticAdErrorType value is listed.
 * A new value must therefore be mapped in both functions.
 */
internal fun StaticAdErrorType.toStaticBannerError(): StaticBannerErrorType = when (this) {
    StaticAdErrorType.STATIC_AD_WEBVIEW_DATA_WITH_DEFAULT_BASE_URL_ERROR -> StaticBannerErrorType.STATIC_BANNER_AD_WEBVIEW_DATA_WITH_DEFAULT_BASE_URL_ERROR
    StaticAdErrorType.STATIC_AD_UNKNOWN_ERROR -> StaticBannerErrorType.STATIC_BANNER_AD_UNKNOWN_ERROR
    StaticAdErrorType.STATIC_AD_WEBVIEW_RECEIVED_ERROR -> StaticBannerErrorType.STATIC_BANNER_AD_WEBVIEW_RECEIVED_ERROR
    StaticAdErrorType.STATIC_AD_WEBVIEW_RENDER_PROCESS_GONE_ERROR -> StaticBannerErrorType.STATIC_BANNER_AD_WEBVIEW_RENDER_PROCESS_GONE_ERROR
}

internal fun StaticAdErrorType.toStaticFullscreenError(): StaticFullscreenErrorType = when (this) {
    StaticAdErrorType.STATIC_AD_WEBVIEW_DATA_WITH_DEFAULT_BASE_URL_ERROR -> StaticFullscreenErrorType.STATIC_FULLSCREEN_AD_WEBVIEW_DATA_WITH_DEFAULT_BASE_URL_ERROR
    StaticAdErrorType.STATIC_AD_UNKNOWN_ERROR -> StaticFullscreenErrorType.STATIC_FULLSCREEN_AD_UNKNOWN_ERROR
    StaticAdErrorType.STATIC_AD_WEBVIEW_RECEIVED_ERROR -> StaticFullscreenErrorType.STATIC_FULLSCREEN_AD_WEBVIEW_RECEIVED_ERROR
    StaticAdErrorType.STATIC_AD_WEBVIEW_RENDER_PROCESS_GONE_ERROR -> StaticFullscreenErrorType.STATIC_FULLSCREEN_AD_WEBVIEW_RENDER_PROCESS_GONE_ERROR
}
