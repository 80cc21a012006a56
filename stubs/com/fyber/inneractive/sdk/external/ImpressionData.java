// Stand-in for DT Exchange (Inneractive), which no reachable registry serves: only what the project calls.
package com.fyber.inneractive.sdk.external;

public class ImpressionData {
    public final String creativeId;

    public ImpressionData(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getCreativeId() {
        return creativeId;
    }
}
