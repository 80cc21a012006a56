// Stand-in for Pangle's native ad assets (no reachable registry serves the SDK); filled by PAGNativeAd.hostLoad.
package com.bytedance.sdk.openadsdk.api.nativeAd;

/**
 * Holds a native ad's assets, set once by the constructor (which PAGNativeAd.hostLoad calls) and
 * returned unchanged by the getters.
 */
public class PAGNativeAdData {
    public enum PAGNativeMediaType {
        PAGNativeMediaTypeImage,
        PAGNativeMediaTypeVideo
    }

    private final String title;
    private final String description;
    private final String buttonText;
    private final PAGImageItem icon;
    private final PAGNativeMediaType mediaType;
    private final String response; // the ad's response JSON
    private final String clickUrl;

    public PAGNativeAdData(String title, String description, String buttonText, PAGImageItem icon,
            PAGNativeMediaType mediaType, String response, String clickUrl) {
        this.response = response;
        this.clickUrl = clickUrl;
        this.title = title;
        this.description = description;
        this.buttonText = buttonText;
        this.icon = icon;
        this.mediaType = mediaType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonText() {
        return buttonText;
    }

    public PAGImageItem getIcon() {
        return icon;
    }

    public PAGNativeMediaType getMediaType() {
        return mediaType;
    }
}
