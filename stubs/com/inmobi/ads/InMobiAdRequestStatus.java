// Stand-in for InMobi, which no reachable registry serves: only what the project calls.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
}
