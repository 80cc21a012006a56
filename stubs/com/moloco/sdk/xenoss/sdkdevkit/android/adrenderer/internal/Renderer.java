// Stand-in for Moloco's ad renderer (no reachable registry serves the SDK); handed out by ServiceModules.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal;

public class Renderer {
}
