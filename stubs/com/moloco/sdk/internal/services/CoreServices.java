// Stand-in for Moloco's core services (no reachable registry serves the SDK); handed out by ServiceModules.
package com.moloco.sdk.internal.services;

public class CoreServices {
}
