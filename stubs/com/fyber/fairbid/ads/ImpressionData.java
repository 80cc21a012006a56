// Stand-in for Fyber FairBid, which no reachable registry serves: only what the project calls.
// FairBid calls its listeners statically, per placement; the project wraps them, so a host calls
// the listener methods itself (no FairBid ad class is named by the project).
package com.fyber.fairbid.ads;

public interface ImpressionData {
}
