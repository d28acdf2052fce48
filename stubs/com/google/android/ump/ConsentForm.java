/* Stand-in for the User Messaging Platform consent SDK, which can't be had here: consent is
 * required, with a form, until a shown form is dismissed; then it is obtained and kept. */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

public class ConsentForm {

    /**
     * A plain dialog; closing it in any way gives consent.
     */
    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity).setMessage("This app shows ads. Do you agree?")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> {
                    ConsentInformation.store(activity).edit().putBoolean(ConsentInformation.OBTAINED_KEY, true).commit();
                    listener.onConsentFormDismissed(null);
                }).show();
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
