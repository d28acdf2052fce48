/*
 * Checks the ad timing in AdManager: interstitial and banner requests wait 180 seconds after ads
 * start and then keep a minimum spacing, and an instant app gets no ads and has every picture
 * open. Times are set by writing AdManager's private clock fields through reflection; a held
 * interstitial or a banner background is the sign that a request went out.
 */
package com.torvalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;

import com.mourrtec.housegardens.R;
import com.torvalio.manager.AdManager;
import com.torvalio.manager.ImageUnlockHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static ImagePuzzle puzzle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePuzzle.class)
                .putExtra("imageNum", 1).putExtra("packageName", "Demo").putExtra("imagesCount", 7);
        ImagePuzzle puzzle = Robolectric.buildActivity(ImagePuzzle.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return puzzle;
    }

    /**
     * Stores now minus secondsAgo in milliseconds, so 181 sets the field to 181000 ms before now.
     */
    private static void setTime(Context context, String field, long secondsAgo) throws Exception {
        Field time = AdManager.class.getDeclaredField(field);
        time.setAccessible(true);
        time.setLong(AdManager.getInstance(context), System.currentTimeMillis() - secondsAgo * 1000);
    }

    /** Makes this app an instant app. */
    static void instantApp() {
        Context app = RuntimeEnvironment.getApplication();
        // Sets the instant flag on the package info the shadow package manager serves, so
        // DeviceUtils.isInstantApp sees an instant app for the rest of the test.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.privateFlags |= ApplicationInfo.PRIVATE_FLAG_INSTANT;
    }

    @Test
    public void interstitialsAreRequestedOnlyAfter180SecondsAndThePeriodApart() throws Exception {
        // 179 seconds is one short of the 180-second wait, so opening the puzzle loads no
        // interstitial.
        ImageSelectorTest.adsStartedSecondsAgo(RuntimeEnvironment.getApplication(), 179);
        ImagePuzzle puzzle = puzzle();
        assertNull(AdManager.interstitialAd);

        setTime(puzzle, "startTime", 181);
        AdManager.getInstance(puzzle).loadInterstitial(puzzle, puzzle.adLoadCallback);
        assertNotNull(AdManager.interstitialAd);
        // Showing consumes the held ad and clears the static field.
        AdManager.getInstance(puzzle).showInterstitial(puzzle);
        assertNull(AdManager.interstitialAd);

        // period minus one second since the last request is too soon, while exactly period seconds
        // is enough, so the bound is inclusive.
        int period = puzzle.getResources().getInteger(R.integer.admob_between_ads_period);
        setTime(puzzle, "lastInterstitialRequest", period - 1);
        AdManager.getInstance(puzzle).loadInterstitial(puzzle, puzzle.adLoadCallback);
        assertNull(AdManager.interstitialAd);
        setTime(puzzle, "lastInterstitialRequest", period);
        AdManager.getInstance(puzzle).loadInterstitial(puzzle, puzzle.adLoadCallback);
        assertNotNull(AdManager.interstitialAd);
    }

    @Test
    public void theBannerIsRequestedOnlyAfter180SecondsAndFiveSecondsApart() throws Exception {
        ImageSelectorTest.adsStartedSecondsAgo(RuntimeEnvironment.getApplication(), 179);
        ImagePuzzle puzzle = puzzle();
        // The banner counts as requested once adView has a background; it starts without one,
        // inside the pause layout.
        assertNull(puzzle.adView.getBackground());
        assertTrue(puzzle.pauseLayout.indexOfChild(puzzle.adView) >= 0);

        setTime(puzzle, "startTime", 181);
        AdManager.getInstance(puzzle).loadBanner(puzzle, puzzle.adView);
        assertNotNull(puzzle.adView.getBackground());

        // Clears the sign so the next checks show whether a new request went out: 4 seconds apart
        // is refused, 5 accepted.
        puzzle.adView.setBackground(null);
        setTime(puzzle, "lastBannerRequest", 4);
        AdManager.getInstance(puzzle).loadBanner(puzzle, puzzle.adView);
        assertNull(puzzle.adView.getBackground());
        setTime(puzzle, "lastBannerRequest", 5);
        AdManager.getInstance(puzzle).loadBanner(puzzle, puzzle.adView);
        assertNotNull(puzzle.adView.getBackground());
    }

    @Test
    public void anInstantAppHasNoBannerNorInterstitialAndEveryPictureUnlocked() throws Exception {
        instantApp();
        // 200 seconds is past the wait, so only the instant flag keeps the ads away.
        ImageSelectorTest.adsStartedSecondsAgo(RuntimeEnvironment.getApplication(), 200);
        ImagePuzzle puzzle = puzzle();
        AdManager.getInstance(puzzle).loadInterstitial(puzzle, puzzle.adLoadCallback);
        assertNull(AdManager.interstitialAd);
        assertNull(puzzle.adView.getBackground());
        // Picture 6, locked in a normal install, counts as unlocked here.
        assertTrue(ImageUnlockHelper.isUnlocked(puzzle, "Demo", 6));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // An instant home hides the packages menu and shows its instant layout instead.
        assertEquals(View.GONE, home.findViewById(R.id.relativeLayoutMenu).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.relativeLayoutInstant).getVisibility());
    }
}
