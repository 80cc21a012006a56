// Stand-in for Mintegral's custom rewarded video adapter for Google Mobile Ads (no reachable registry
// serves it); the code finds it by class and looks inside it for the handler it wraps.
package com.mbrg.adapter.custom.rewardbetaadapter;

import com.mbridge.msdk.out.MBRewardVideoHandler;

public class AdmobNewRewardVideoAdapter {
    public final MBRewardVideoHandler handler;

    public AdmobNewRewardVideoAdapter(MBRewardVideoHandler handler) {
        this.handler = handler;
    }
}
