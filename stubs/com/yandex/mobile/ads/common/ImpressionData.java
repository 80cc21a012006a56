// Stand-in for Yandex's impression data (no reachable registry serves the SDK); the code only passes it on.
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
