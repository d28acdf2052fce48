/*
 * Shows the home layout, sends the menu to the packages screen and drives the ads consent flow of
 * the User Messaging Platform. Each creation requests a consent info update and, when a form is
 * available, loads it through HomeConsentLoadListener; the settings button loads a fresh form on
 * every tap. The consent fields are kept so callbacks that run after onCreate returns, and tests,
 * can reach them.
 */
package com.torvalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.mourrtec.housegardens.R;
import com.torvalio.manager.AdManager;

/**
 * Hosts HomeFragment, asks for ads consent and leads to the packages screen.
 */
public class HomeActivity extends FragmentActivity {

    /**
     * Difficulty mode handed to the puzzle screen.
     */
    int gameMode;
    ImageView adsSettingsButton;
    ConsentInformation consentInformation;
    View consentNoticeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout's HomeFragment sets adsSettingsButton while it is inflated.
        setContentView(R.layout.activity_home);
        consentNoticeView = findViewById(R.id.textViewConsentNotice);

        findViewById(R.id.relativeLayoutMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, PackageManagementActivity.class));
            }
        });

        // This must stay after setContentView: until the fragment is inflated adsSettingsButton is
        // null and this call throws.
        adsSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserMessagingPlatform.loadConsentForm(HomeActivity.this, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        // Errors from showing the form are dropped here without any message.
                        consentForm.show(HomeActivity.this, formError -> { });
                    }
                }, new ConsentFailureListener(HomeActivity.this));
            }
        });

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // Uses default request parameters; a failed update is ignored, so no form is loaded on
        // this start.
        consentInformation.requestConsentInfoUpdate(this, new ConsentRequestParameters.Builder().build(), new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                // A form is loaded only when the update reports one; otherwise nothing is shown.
                if (consentInformation.isConsentFormAvailable())
                    UserMessagingPlatform.loadConsentForm(HomeActivity.this, new HomeConsentLoadListener(HomeActivity.this), new ConsentFailureListener(HomeActivity.this));
            }
        }, formError -> { });
    }

    @Override
    protected void onDestroy() {
        // The static rewarded ad carries this home's callbacks; a new home loads its own.
        AdManager.rewardedAd = null;
        super.onDestroy();
    }
}
