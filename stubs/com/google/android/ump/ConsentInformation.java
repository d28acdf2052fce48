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

    public int getConsentStatus() {
        return store(context).getBoolean(OBTAINED_KEY, false) ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
    }

    public boolean isConsentFormAvailable() {
        return true;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters, OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public @interface ConsentStatus {
        int UNKNOWN = 0;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
