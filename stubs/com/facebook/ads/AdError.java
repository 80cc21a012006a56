// Stand-in for Meta Audience Network, which no reachable registry serves: only what the project calls.
package com.facebook.ads;

public class AdError {
}
