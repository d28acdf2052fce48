package com.torvalio.activity;

/**
 * Load failures are ignored, and the activity argument is not kept.
 */
class ConsentFailureListener implements com.google.android.ump.UserMessagingPlatform.OnConsentFormLoadFailureListener {
    ConsentFailureListener(HomeActivity activity) {
    }

    @Override
    public void onConsentFormLoadFailure(com.google.android.ump.FormError formError) {
    }
}
