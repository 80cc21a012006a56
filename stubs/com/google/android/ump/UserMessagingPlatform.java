/*
 * Stand-in for Google's User Messaging Platform (an AAR no reachable registry serves).
 * The app's consent state lives here, one per process. Host hooks:
 *   consentRequired: what the consent server answers for this device (a consent form applies);
 *   userChoices: the user's answer in the form, as the IAB TCF values (IABTCF_* keys, String or
 *     Integer values) that the form writes to the app's default shared preferences.
 * requestConsentInfoUpdate sets the status: OBTAINED once the user answered, else REQUIRED or
 * NOT_REQUIRED from consentRequired. A form loads only where consent applies; show writes
 * userChoices, sets OBTAINED and reports dismissal; while userChoices is null the form stays open.
 * reset() forgets the state. Callbacks run on the caller's thread.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class UserMessagingPlatform {

    public static volatile boolean consentRequired;
    public static volatile Map<String, Object> userChoices;

    private static final ConsentState STATE = new ConsentState();

    public static ConsentInformation getConsentInformation(Context context) {
        return STATE;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        if (STATE.isConsentFormAvailable()) {
            onSuccess.onConsentFormLoadSuccess(new Form());
        } else {
            onFailure.onConsentFormLoadFailure(new FormError(3, "No available form can be built."));
        }
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    private static final class ConsentState implements ConsentInformation {

        private int consentStatus = ConsentStatus.UNKNOWN;
        private boolean consentFormAvailable;

        @Override
        public synchronized void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                                          OnConsentInfoUpdateSuccessListener onSuccess,
                                                          OnConsentInfoUpdateFailureListener onFailure) {
            consentFormAvailable = consentRequired;
            if (consentStatus != ConsentStatus.OBTAINED) {
                consentStatus = consentRequired ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED;
            }
            onSuccess.onConsentInfoUpdateSuccess();
        }

        @Override
        public synchronized int getConsentStatus() {
            return consentStatus;
        }

        @Override
        public synchronized boolean isConsentFormAvailable() {
            return consentFormAvailable;
        }

        @Override
        public synchronized void reset() {
            consentStatus = ConsentStatus.UNKNOWN;
            consentFormAvailable = false;
        }
    }

    private static final class Form implements ConsentForm {

        @Override
        public void show(Activity activity, OnConsentFormDismissedListener onDismissed) {
            Map<String, Object> choices = userChoices;
            if (choices == null) {
                return;
            }
            SharedPreferences.Editor prefs = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit();
            for (Map.Entry<String, Object> choice : choices.entrySet()) {
                if (choice.getValue() instanceof Integer) {
                    prefs.putInt(choice.getKey(), (Integer) choice.getValue());
                } else {
                    prefs.putString(choice.getKey(), String.valueOf(choice.getValue()));
                }
            }
            prefs.commit();
            synchronized (STATE) {
                STATE.consentStatus = ConsentInformation.ConsentStatus.OBTAINED;
            }
            onDismissed.onConsentFormDismissed(null);
        }
    }
}
