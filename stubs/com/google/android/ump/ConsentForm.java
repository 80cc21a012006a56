/* Stand-in for Google's User Messaging Platform ConsentForm (an AAR no reachable registry serves); what show does: see UserMessagingPlatform. */
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {

    void show(Activity activity, OnConsentFormDismissedListener onDismissed);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
