// Stand-in for Vungle (Liftoff Monetize)'s entry class, which no reachable registry serves: the SDK finds Vungle by this class's name.
package com.vungle.ads;

public final class VungleAds {
}
