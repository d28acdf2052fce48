package com.torvalio.activity;

/**
 * Load failures are ignored, and the activity argument is not kept.
 */
class ConsentFailureListener implements b.b.b.d.f_2 {
    ConsentFailureListener(HomeActivity activity) {
    }

    @Override
    public void onConsentFormLoadFailure(b.b.b.d.e_2 formError) {
    }
}
