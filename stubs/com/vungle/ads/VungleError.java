// Stand-in for Vungle (Liftoff Monetize), which no reachable registry serves: the error its listener is given.
package com.vungle.ads;

public class VungleError extends Exception {
}
