/*
 * Checks that replaceErrorCode and then replaceHappenedAtTs fill the two macros of a tracking URL,
 * so 405 and 17 end up in c and ts.
 */
package com.moloco.sdk.internal.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringTemplatesTest {
    @Test
    public void fillsErrorCodeAndTimestampIntoTrackingUrl() {
        String url = "https://t.example/e?c=[ERROR_CODE]&ts=[HAPPENED_AT_TS]";
        String filled = StringTemplatesKtKt.replaceHappenedAtTs(StringTemplatesKtKt.replaceErrorCode(url, "405"), 17L);
        assertEquals("https://t.example/e?c=405&ts=17", filled);
    }
}
