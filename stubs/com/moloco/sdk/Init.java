// Stand-in for Moloco's init protobuf outer class (no reachable registry serves the SDK).
package com.moloco.sdk;

public final class Init {
    private Init() {
    }

    /** The backend's answer to the SDK's init request. */
    public static final class SDKInitResponse {
    }
}
