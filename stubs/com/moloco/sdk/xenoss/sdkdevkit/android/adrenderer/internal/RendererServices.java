// Stand-in for Moloco's renderer services (no reachable registry serves the SDK); handed out by ServiceModules.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal;

public class RendererServices {
}
