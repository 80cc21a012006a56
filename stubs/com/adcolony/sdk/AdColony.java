// Stand-in for AdColony's entry class, which no reachable registry serves: the SDK finds AdColony by this class's name.
package com.adcolony.sdk;

public final class AdColony {
}
