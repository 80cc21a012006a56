// Stand-in for Prebid Mobile's ad error (no reachable registry serves the SDK).
package org.prebid.mobile.api.exceptions;

public class AdException extends Exception {
    public final String type;

    public AdException(String type, String message) {
        super(message);
        this.type = type;
    }
}
