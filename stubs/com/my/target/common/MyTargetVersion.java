// Stand-in for myTarget's version constant (no reachable registry serves the SDK); read by reflection.
package com.my.target.common;

public final class MyTargetVersion {
    public static final String VERSION = "5.20.0";
}
