// Stand-in for Moloco's media downloader (no reachable registry serves the SDK); the project's range,
// retry-delay and retry-log pieces in this package log under its tag.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media;

public class MediaDownloader {
    public String getTag() {
        return "MediaDownloader";
    }
}
