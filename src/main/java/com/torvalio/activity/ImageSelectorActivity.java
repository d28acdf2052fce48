/*
 * Shows a grid of one image pack's thumbnails and starts the puzzle for a chosen image, or offers
 * a rewarded ad to unlock a locked one. onCreate reads the pack name and image count from the
 * intent extras, builds one ImageMeta per image and sizes the grid columns to the screen. A tap on
 * an unlocked image preloads an interstitial and opens ImagePuzzle, and the interstitial is shown
 * when that puzzle returns. A tap on a locked image stores its number in pendingImage, which the
 * reward listener consumes. The ad callbacks keep the AdManager's interstitialAd and rewardedAd
 * fields set only while a loaded, unshown ad exists.
 */
package com.torvalio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.mourrtec.housegardens.R;
import com.torvalio.manager.AdManager;
import com.torvalio.manager.ImageUnlockHelper;
import app.adapter.ImageSelectorAdapter;
import app.puzzle.state.ImageMeta;
import app.ratings.RateMePrompt;

import java.util.ArrayList;

public class ImageSelectorActivity extends FragmentActivity {

    /**
     * Number of images in the pack, read from the extras in onCreate and passed on to ImagePuzzle;
     * static, so it holds the value from the most recently created instance.
     */
    private static int imagesCount;
    private GridView gridView;
    /**
     * Pixel width of one grid column, recomputed in every onCreate; static, so it reflects the
     * most recently created instance.
     */
    public static int columnWidth;

    public String packageName;

    ArrayList<ImageMeta> images = new ArrayList<ImageMeta>();
    /**
     * Image number waiting for a reward, or -1 for none; set on a locked tap, consumed by
     * rewardListener and reset when a rewarded ad is dismissed.
     */
    private int pendingImage = -1;

    // Starts loading the interstitial and rewarded ads and builds the image grid
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);

        AdManager.getInstance(this).loadInterstitial(this, interstitialLoadCallback);
        AdManager.getInstance(this).loadRewarded(this, rewardedLoadCallback);

        Bundle extras = getIntent().getExtras();
        // Both extras must be present: PackageManagementActivity puts packageName as a String and
        // imagesCount as an int.
        packageName = extras.get("packageName").toString();
        imagesCount = (Integer) extras.get("imagesCount");

        gridView = (GridView)findViewById(R.id.gridViewImages);

        // Image numbers run 1..imagesCount, and imageNumber carries the number. They match position
        // + 1 in the click handler.
        for (int i= 1; i <= imagesCount; i++) {
            ImageMeta imageMeta = new ImageMeta();
            imageMeta.packageName = packageName;
            imageMeta.folder = "thumbs";
            imageMeta.imageNumber = i;
            images.add(imageMeta);
        }

        // Mark first image unlocked by default
        if (imagesCount > 0) {
            // Runs on every create, so image 1 of any non-empty pack is always playable without an
            // ad.
            ImageUnlockHelper.markUnlocked(this, packageName, 1);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        ImageSelectorAdapter adapter = new ImageSelectorAdapter(this, images, packageName);
        gridView.setAdapter(adapter);

        // Aims for cells about 120 dp wide, e.g. density 2.0 gives 240 px, a 1080 px screen gives
        // 1080 / 240 = 4 columns, and columnWidth becomes 1080 / 4 = 270 px.
        int imageWidth = (int) (metrics.density * 120);
        int screenWidth = metrics.widthPixels;
        int columnsCount = screenWidth / imageWidth;

        columnWidth = screenWidth / columnsCount;
        gridView.setNumColumns(columnsCount);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Grid positions start at 0 while image numbers start at 1, so position 0 is image
                // 1.
                int selectedImage = position + 1;
                String pack = packageName;
                if (!ImageUnlockHelper.isUnlocked(ImageSelectorActivity.this, pack, selectedImage)) {

                    // Remember which image to unlock once the reward is earned
                    pendingImage = selectedImage;

                    // The unlock dialog is offered only while a rewarded ad is loaded; otherwise a
                    // new load starts and the user is asked to retry.
                    if(AdManager.getInstance(ImageSelectorActivity.this).rewardedAd != null) {

                        AlertDialog.Builder alert;
                        // Uses the Material alert theme on API 21 and above, and the default
                        // dialog theme below that.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            alert = new AlertDialog.Builder(ImageSelectorActivity.this,android.R.style.Theme_Material_Dialog_Alert);
                        } else {
                            alert = new AlertDialog.Builder(ImageSelectorActivity.this);
                        }

                        alert.setTitle(getResources().getString(R.string.rewarderAdTitle));
                        alert.setMessage(getResources().getString(R.string.rewarderAdMessage));

                        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Show reward ad if it's loaded
                                AdManager adManager = AdManager.getInstance(ImageSelectorActivity.this);
                                RewardedAd rewardedAd = adManager.rewardedAd;
                                // Checked again because the ad may have been shown or cleared
                                // between opening the dialog and pressing the button.
                                if (rewardedAd != null) {
                                    rewardedAd.show(ImageSelectorActivity.this, rewardListener);
                                } else {
                                    Log.d("Puzzle", "The Video ad wasn't ready yet.");
                                }
                            }
                        });

                        // Declining does nothing, and pendingImage keeps its value until the next
                        // locked tap overwrites it or a rewarded ad is dismissed.
                        alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        alert.setIcon(android.R.drawable.ic_dialog_info);
                        alert.show();
                    }
                    else {

                        AdManager.getInstance(ImageSelectorActivity.this).loadRewarded(ImageSelectorActivity.this,
                                rewardedLoadCallback);

                        String message = getResources().getString(R.string.no_ad_try_again);
                        Toast.makeText(ImageSelectorActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
                else {

                    // Starts loading an interstitial now so one may be ready by the time the
                    // puzzle returns and onActivityResult shows it.
                    AdManager.getInstance(ImageSelectorActivity.this).loadInterstitial(ImageSelectorActivity.this,
                            interstitialLoadCallback);

                    Intent intent = new Intent(ImageSelectorActivity.this, ImagePuzzle.class);

                    Bundle bundle = new Bundle();
                    bundle.putInt("imageNum", selectedImage);
                    bundle.putString("packageName", packageName);
                    bundle.putInt("imagesCount", imagesCount);
                    intent.putExtras(bundle);

                    ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(ImageSelectorActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
                    // Request code 1 is the code onActivityResult checks before showing the
                    // interstitial.
                    startActivityForResult(intent, 1, options.toBundle());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        RateMePrompt rateMePrompt = new RateMePrompt(this);
        rateMePrompt.setThresholds(3, 1, 3, 7);

        // The interstitial is shown only when returning from the puzzle and the rating prompt is
        // not due, so the two never compete for the same return.
        if (!rateMePrompt.shouldShowPrompt() && requestCode == 1) {
            AdManager.getInstance(this).showInterstitial(this);
        }
    }

    @Override
    protected void onDestroy() {

        images = null;
        gridView = null;

        // Drops the shared rewarded ad when this screen goes away; the next onCreate starts a new
        // load.
        AdManager.rewardedAd = null;

        super.onDestroy();
    }

    @Override
    protected void onResume() {

        // A fresh adapter over the same list on every resume redraws the grid, so unlocks made by
        // a reward or in the puzzle appear when the user comes back.
        ImageSelectorAdapter adapter = new ImageSelectorAdapter(this, images, packageName);
        gridView.setAdapter(adapter);

        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


	/* *************************************************************************** */
	/* ********************************INTERSTITIAL******************************* */
	/* *************************************************************************** */

    public InterstitialAdLoadCallback interstitialLoadCallback = new InterstitialAdLoadCallback() {

        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

            AdManager adManager = AdManager.getInstance(ImageSelectorActivity.this);
            // Keeps the loaded ad in the shared AdManager and attaches the content callback before
            // anything can show it.
            adManager.interstitialAd = interstitialAd;

            adManager.interstitialAd.setFullScreenContentCallback(interstitialContentCallback);

            Log.i("Puzzle", "onAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            Log.i("Puzzle", loadAdError.getMessage());

            AdManager adManager = AdManager.getInstance(ImageSelectorActivity.this);
            // A failed load leaves no interstitial, and the next unlocked-image tap tries again.
            adManager.interstitialAd = null;
        }
    };

    public FullScreenContentCallback interstitialContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            Log.d("Puzzle", "The ad failed to show.");
        }

        @Override
        public void onAdShowedFullScreenContent() {

            AdManager adManager = AdManager.getInstance(ImageSelectorActivity.this);
            // A shown interstitial is cleared at once, so each showing needs a new load, which
            // each unlocked-image tap starts.
            adManager.interstitialAd = null;

            Log.d("Puzzle", "The ad was shown.");
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when fullscreen content is dismissed.
            Log.d("Puzzle", "The ad was dismissed.");
        }
    };


	/* *************************************************************************** */
	/* *********************************REWARDED********************************** */
	/* *************************************************************************** */

    public RewardedAdLoadCallback rewardedLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {

            AdManager adManager = AdManager.getInstance(ImageSelectorActivity.this);
            // The stored ad is what the click handler checks to decide between the unlock dialog
            // and the retry toast.
            adManager.rewardedAd = rewardedAd;

            adManager.rewardedAd.setFullScreenContentCallback(rewardedContentCallback);

            Log.d("Puzzle", "onAdFailedToLoad");
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            Log.d("Puzzle", loadAdError.getMessage());

            AdManager adManager = AdManager.getInstance(ImageSelectorActivity.this);
            adManager.rewardedAd = null;

            // A failed rewarded load is retried immediately, with no delay or retry limit.
            AdManager.getInstance(ImageSelectorActivity.this).loadRewarded(ImageSelectorActivity.this,
                    rewardedLoadCallback);
        }
    };

    public FullScreenContentCallback rewardedContentCallback = new FullScreenContentCallback() {

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            Log.d("Puzzle", "The ad failed to show.");
        }

        @Override
        public void onAdShowedFullScreenContent() {

            AdManager adManager = AdManager.getInstance(ImageSelectorActivity.this);
            // Clears the ad as soon as it is on screen, so the dialog is not offered for it again,
            // and starts loading the next one.
            adManager.rewardedAd = null;

            // Preload new ad
            AdManager.getInstance(ImageSelectorActivity.this).loadRewarded(ImageSelectorActivity.this,
                    rewardedLoadCallback);

            Log.d("Puzzle", "The ad was shown.");
        }

        @Override
        public void onAdDismissedFullScreenContent() {

            // Clears the pending image when the ad closes, so an ad that ends without a reward
            // leaves nothing to unlock later.
            pendingImage = -1;

            // Preload the next rewarded ad
            AdManager.getInstance(ImageSelectorActivity.this).loadRewarded(ImageSelectorActivity.this,
                    rewardedLoadCallback);

            Log.d("Puzzle", "The ad was dismissed.");
        }
    };

    OnUserEarnedRewardListener rewardListener = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {

            // pendingImage is -1 when no locked image is waiting, so only a positive value is
            // unlocked, and only once.
            if (pendingImage > 0) {

                ImageUnlockHelper.markUnlocked(ImageSelectorActivity.this, packageName, pendingImage);
                pendingImage = -1;
            }
        }
    };
}
