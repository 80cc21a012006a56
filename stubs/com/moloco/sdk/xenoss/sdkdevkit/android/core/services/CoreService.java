// Stand-in for Moloco's dev-kit core service (no reachable registry serves the SDK); handed out by ServiceModules.
package com.moloco.sdk.xenoss.sdkdevkit.android.core.services;

public class CoreService {
}
