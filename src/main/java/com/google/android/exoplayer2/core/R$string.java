/*
 * Generated integer resource ids for the download status strings, used when these texts are looked
 * up in resources.
 */
package com.google.android.exoplayer2.core;

public final class R$string {
    public static final int exo_download_downloading = 2131886292;
    public static final int exo_download_paused = 2131886295;
    public static final int exo_download_paused_for_network = 2131886296;
    public static final int exo_download_paused_for_wifi = 2131886297;
    public static final int exo_download_removing = 2131886298;
}
