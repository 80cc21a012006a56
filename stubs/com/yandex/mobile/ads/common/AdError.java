// Stand-in for Yandex's show error (no reachable registry serves the SDK).
package com.yandex.mobile.ads.common;

public class AdError {
    public final String description;

    public AdError(String description) {
        this.description = description;
    }
}
