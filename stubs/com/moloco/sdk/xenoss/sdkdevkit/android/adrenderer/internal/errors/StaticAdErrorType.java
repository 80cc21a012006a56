// Stand-in for Moloco's static-ad error types (no reachable registry serves the SDK); exactly the
// constants the project's exhaustive mappers (StaticErrorMapper.kt) name.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors;

public enum StaticAdErrorType {
    STATIC_AD_WEBVIEW_DATA_WITH_DEFAULT_BASE_URL_ERROR,
    STATIC_AD_UNKNOWN_ERROR,
    STATIC_AD_WEBVIEW_RECEIVED_ERROR,
    STATIC_AD_WEBVIEW_RENDER_PROCESS_GONE_ERROR
}
