// Stand-in for Moloco's static banner error types (no reachable registry serves the SDK).
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors;

public enum StaticBannerErrorType {
    STATIC_BANNER_AD_WEBVIEW_DATA_WITH_DEFAULT_BASE_URL_ERROR,
    STATIC_BANNER_AD_UNKNOWN_ERROR,
    STATIC_BANNER_AD_WEBVIEW_RECEIVED_ERROR,
    STATIC_BANNER_AD_WEBVIEW_RENDER_PROCESS_GONE_ERROR
}
