/* Stand-in for Google Mobile Ads' AdView, the AdMob banner (an AAR no reachable registry serves); hooks: see BaseAdView. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }
}
