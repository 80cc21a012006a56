// Stand-in for AdColony, which no reachable registry serves: only what the project calls.
package com.adcolony.sdk;

public class AdColonyZone {
}
