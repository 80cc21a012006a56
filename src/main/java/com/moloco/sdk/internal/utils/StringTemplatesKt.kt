/*
 * Replaces the bracketed placeholders in template strings with an error code or a timestamp.
 */
package com.moloco.sdk.internal.utils

internal fun String.replaceErrorCode(errorCode: String) =
    this.replace("[ERROR_CODE]", errorCode)

internal fun String.replaceHappenedAtTs(ts: Long) = this.replace("[HAPPENED_AT_TS]", ts.toString())
