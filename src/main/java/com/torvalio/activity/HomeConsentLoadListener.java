package com.torvalio.activity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Handles a loaded consent form. Status 2 shows the form; statuses 3 and 0 reveal the notice view;
 * any other status leaves the screen unchanged.
 */
class HomeConsentLoadListener implements UserMessagingPlatform.OnConsentFormLoadSuccessListener {
    final HomeActivity activity;

    @Override
    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
        if (activity.consentInformation.getConsentStatus() == 2) {
            consentForm.show(activity, new ConsentForm.OnConsentFormDismissedListener() {
                @Override
                public void onConsentFormDismissed(FormError formError) {
                    // Load the consent form again once the shown one is dismissed
                    HomeActivity homeActivity = HomeConsentLoadListener.this.activity;
                    // A fresh listener pair is built on every dismissal, so the load-and-show
                    // cycle repeats for as long as the status stays 2.
                    HomeConsentLoadListener loadListener = new HomeConsentLoadListener(homeActivity);
                    ConsentFailureListener failureListener = new ConsentFailureListener(homeActivity);
                    UserMessagingPlatform.loadConsentForm(homeActivity, loadListener, failureListener);
                }
            });
        } else if (activity.consentInformation.getConsentStatus() == 3 || activity.consentInformation.getConsentStatus() == 0) {
            // 0 is View.VISIBLE.
            activity.consentNoticeView.setVisibility(0);
        }
    }

    HomeConsentLoadListener(HomeActivity activity) {
        this.activity = activity;
    }
}
