/*
 * Gates ad requests through one shared instance created on the first getInstance call. The
 * constructor records its start time, reads the ad period and the family flag from resources,
 * initializes MobileAds and sets test device IDs with child-directed tagging. Rewarded and
 * interstitial ads sit in static fields; the load methods only check them and leave storing to the
 * callbacks they pass on. Banner and interstitial requests are also throttled by time since
 * creation and since the last request of their kind.
 */
package com.torvalio.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.mourrtec.housegardens.R;

import app.common.device.util.DeviceUtils;

import java.util.Arrays;
import java.util.List;

public class AdManager {

    private static AdManager instance = null;
    /**
     * loadRewarded requests an ad only while this is null, and nothing in this class assigns it.
     */
    public static RewardedAd rewardedAd;
    public static InterstitialAd interstitialAd;
    public boolean designedForFamilies;
    private final Context context;
    private int adsPeriod;
    /**
     * Timestamps are in milliseconds, and -1 marks "never requested". Subtracting -1 from the
     * current time gives a gap about as large as the clock itself, so the first request always
     * passes the gap check.
     */
    private long startTime = -1, lastInterstitialRequest = -1, interstitialElapsed = -1, lastBannerRequest = -1, bannerElapsed = -1;

    private AdManager(Context context) {
        this.context = context;

        startTime = System.currentTimeMillis();

        adsPeriod = context.getResources().getInteger(R.integer.admob_between_ads_period);
        designedForFamilies = context.getResources().getBoolean(R.bool.designed_for_families);

        // The completion listener is empty, so requests below do not wait for initialization to
        // finish.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        List<String> testDeviceIds = Arrays.asList(context.getResources().getString(R.string.test_device));
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
        // This replaces the configuration set just above with one built from it, adding the
        // child-directed tag and repeating the test device IDs.
        MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).setTestDeviceIds(testDeviceIds).build());
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null)
            instance = new AdManager(context);
        return instance;
    }

    public AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    public void loadRewarded(Activity activity, RewardedAdLoadCallback adLoadCallback) {
        if (rewardedAd == null) {
            AdRequest adRequest = buildAdRequest();
            RewardedAd.load(activity, activity.getString(R.string.admob_rewarded_id), adRequest, adLoadCallback);
            Log.d("Puzzle", "RewardedVideoAdRequested: Now");
        }
    }

    public void loadBanner(Activity activity, AdView adView) {

        // The constructor is private, so this is the same object as this, and reads through
        // adManager see the writes made through the bare fields below.
        AdManager adManager = AdManager.getInstance(activity);
        // A banner is allowed only after 180 s since this manager was created, at least 5 s since
        // the last banner, and while DeviceUtils.isInstantApp(context) is false. Example: created at 0 s, last banner
        // at 197 s, now 200 s gives a 3 s gap, so no request.
        long appElapsed = (System.currentTimeMillis() - adManager.startTime) / 1000L;
        adManager.bannerElapsed = (System.currentTimeMillis() - adManager.lastBannerRequest) / 1000L;

        Log.d("Puzzle", "Banner Time Left: " + adManager.bannerElapsed);

        boolean bannerAd = (appElapsed >= 180L && adManager.bannerElapsed >= 5 && !DeviceUtils.isInstantApp(adManager.context));
        if (bannerAd) {
            // The timestamp is recorded before loadAd, so the next 5 s gap is measured from the
            // request and does not depend on whether the ad loads.
            lastBannerRequest = System.currentTimeMillis();
            adView.loadAd(AdManager.getInstance(activity).buildAdRequest());
            Log.d("Puzzle", "BannerAdRequested: Now");

        }
    }

    public void loadInterstitial(Activity activity, InterstitialAdLoadCallback adLoadCallback) {
        if (interstitialAd == null) {
            long appElapsed = (System.currentTimeMillis() - startTime) / 1000L;
            interstitialElapsed = (System.currentTimeMillis() - lastInterstitialRequest) / 1000L;
            Log.d("Puzzle", "Interstitial Time Left: " + interstitialElapsed);
            // The same 180 s and isInstantApp rules apply, but the gap here is adsPeriod seconds. Nothing
            // is requested while an interstitial is still held.
            boolean interAd = (appElapsed >= 180L && interstitialElapsed >= adsPeriod && !DeviceUtils.isInstantApp(context));
            if (interAd) {
                AdRequest adRequest = AdManager.getInstance(activity).buildAdRequest();
                // The timestamp is set after the load call. With adsPeriod 60, a last request at
                // 300 s and now at 350 s, the gap is 50 s and nothing is requested.
                InterstitialAd.load(activity, activity.getResources().getString(R.string.admob_interstitial_id), adRequest, adLoadCallback);
                lastInterstitialRequest = System.currentTimeMillis();
                Log.d("Puzzle", "InterstitialAdRequested: Now");
            }
        }
    }

    /**
     * Showing does not clear interstitialAd, so the same object stays held and loadInterstitial
     * keeps skipping until other code sets the field to null.
     */
    public void showInterstitial(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        } else {
            Log.d("Puzzle", "The interstitial ad wasn't ready yet.");
        }
    }
}
