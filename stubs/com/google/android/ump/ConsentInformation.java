/* Stand-in for the User Messaging Platform consent SDK, which can't be had here: consent is
 * required, with a form, until a shown form is dismissed; then it is obtained and kept. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    static final String OBTAINED_KEY = "obtained";
    private final Context context;

    ConsentInformation(Context context) {
        this.context = context;
    }

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE);
    }

    /**
     * 2 is ConsentStatus.REQUIRED and 3 is ConsentStatus.OBTAINED.
     */
    public int getConsentStatus() {
        return store(context).getBoolean(OBTAINED_KEY, false) ? 3 : 2;
    }

    public boolean isConsentFormAvailable() {
        return true;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters, OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
