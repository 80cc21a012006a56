/*
 * Declares GetHash as a JNI native method implemented outside Java.
 */
package com.zenmetra.webview;

public class ZenmetraHashCalculator {
    public native void GetHash(byte[] data, int offset, int length, byte[] dest);
}
