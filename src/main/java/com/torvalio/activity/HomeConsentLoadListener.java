package com.torvalio.activity;

import android.view.View;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation.ConsentStatus;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Handles a loaded consent form. REQUIRED shows the form; OBTAINED and UNKNOWN reveal the notice
 * view; any other status leaves the screen unchanged.
 */
class HomeConsentLoadListener implements UserMessagingPlatform.OnConsentFormLoadSuccessListener {
    final HomeActivity activity;

    @Override
    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
        if (activity.consentInformation.getConsentStatus() == ConsentStatus.REQUIRED) {
            consentForm.show(activity, new ConsentForm.OnConsentFormDismissedListener() {
                @Override
                public void onConsentFormDismissed(FormError formError) {
                    // Load the consent form again once the shown one is dismissed
                    // A fresh listener pair is built on every dismissal, so the load-and-show
                    // cycle repeats for as long as the status stays REQUIRED.
                    UserMessagingPlatform.loadConsentForm(activity, new HomeConsentLoadListener(activity), new ConsentFailureListener(activity));
                }
            });
        } else if (activity.consentInformation.getConsentStatus() == ConsentStatus.OBTAINED || activity.consentInformation.getConsentStatus() == ConsentStatus.UNKNOWN) {
            activity.consentNoticeView.setVisibility(View.VISIBLE);
        }
    }

    HomeConsentLoadListener(HomeActivity activity) {
        this.activity = activity;
    }
}
