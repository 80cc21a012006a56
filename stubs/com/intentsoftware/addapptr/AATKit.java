// Stand-in for AATKit (Gravite), which no reachable registry serves: only what the project calls.
package com.intentsoftware.addapptr;

public class AATKit {
    public static String getVersion() {
        return "3.10.0";
    }
}
