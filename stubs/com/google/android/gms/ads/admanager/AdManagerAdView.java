/* Stand-in for Google Mobile Ads' AdManagerAdView, the Ad Manager banner (an AAR no reachable registry serves); hooks: see BaseAdView. */
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.BaseAdView;

public class AdManagerAdView extends BaseAdView {

    public AdManagerAdView(Context context) {
        super(context);
    }
}
