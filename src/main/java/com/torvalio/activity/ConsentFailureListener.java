/*
 * Receives consent form load failures and does nothing with them; the constructor argument and the
 * FormError are both unused.
 */
package com.torvalio.activity;

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

class ConsentFailureListener implements UserMessagingPlatform.OnConsentFormLoadFailureListener {
    ConsentFailureListener(HomeActivity activity) {
    }

    @Override
    public void onConsentFormLoadFailure(FormError formError) {
    }
}
