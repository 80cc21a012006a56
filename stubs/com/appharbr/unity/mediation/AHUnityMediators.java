// Stand-in for the SDK's Unity plug-in (com.appharbr.unity.mediation), which ships apart from this
// source tree: it reports the version of the Unity player the app runs, read from the player's
// package (null when the player carries none).
package com.appharbr.unity.mediation;

import com.unity3d.player.UnityPlayer;

public final class AHUnityMediators {

    public static String getUnityVersion() {
        Package unityPackage = UnityPlayer.class.getPackage();
        return unityPackage == null ? null : unityPackage.getImplementationVersion();
    }
}
