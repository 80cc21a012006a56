// Stand-in for Moloco's SDK component (no reachable registry serves the SDK): built from the init response.
package com.moloco.sdk.internal;

import com.moloco.sdk.Init.SDKInitResponse;

public class SdkComponent {
    public final SDKInitResponse initResponse;

    public SdkComponent(SDKInitResponse initResponse) {
        this.initResponse = initResponse;
    }
}
