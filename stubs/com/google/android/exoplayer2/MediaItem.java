/*
 * Stand-in for ExoPlayer 2's MediaItem (an AAR no reachable registry serves): the media a player plays,
 * as the ExoPlayer stand-in was given it.
 */
package com.google.android.exoplayer2;

import android.net.Uri;

public final class MediaItem {

    public final LocalConfiguration localConfiguration;

    MediaItem(Uri uri) {
        localConfiguration = new LocalConfiguration(uri);
    }

    public static final class LocalConfiguration {
        public final Uri uri;

        LocalConfiguration(Uri uri) {
            this.uri = uri;
        }
    }
}
