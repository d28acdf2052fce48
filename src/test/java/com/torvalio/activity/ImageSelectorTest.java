/*
 * Robolectric tests of the picture grid for the "Flowers" pack. Before each test, the ad manager
 * is reset, the pack is fetched, and the grid is opened with seven pictures. tap() lays out the
 * grid and clicks a cell. The tests then check the rewarded-ad unlock path for a locked picture
 * and the interstitial shown on return from a puzzle. adsStartedSecondsAgo is static so the other
 * test classes can reuse it.
 */
package com.torvalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.mourrtec.housegardens.R;
import com.torvalio.manager.AdManager;
import com.torvalio.manager.ImageUnlockHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectorTest {
    /**
     * The grid activity under test, rebuilt by openFlowers before every test.
     */
    private ImageSelectorActivity grid;

    /** A fresh ad manager created the given seconds ago. */
    static void adsStartedSecondsAgo(Context context, long seconds) throws Exception {
        // Clearing the private singleton field makes the next getInstance build a fresh manager,
        // so no state leaks between tests.
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Both static ad slots are emptied so each test starts with no loaded ad.
        AdManager.rewardedAd = null;
        AdManager.interstitialAd = null;
        Field startTime = AdManager.class.getDeclaredField("startTime");
        startTime.setAccessible(true);
        // Back-dates the start time, for example 200 seconds gives now minus 200000 ms; it must
        // come after the reset above or it would be set on the discarded instance.
        startTime.setLong(AdManager.getInstance(context), System.currentTimeMillis() - seconds * 1000);
    }

    private static void idle() {
        // Runs every queued main-looper task, so posted callbacks such as pack fetches and ad
        // loads finish before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void openFlowers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        adsStartedSecondsAgo(app, 200);
        // The pack is fetched before the activity opens so the grid finds it installed.
        AssetPackManagerFactory.getInstance(app).fetch(Collections.singletonList("Flowers"));
        idle();
        Intent intent = new Intent(app, ImageSelectorActivity.class).putExtra("packageName", "Flowers").putExtra("imagesCount", 7);
        // setup() takes the activity through create, start and resume, then idle() runs whatever
        // it posted.
        grid = Robolectric.buildActivity(ImageSelectorActivity.class, intent).setup().get();
        idle();
    }

    private View tap(int number) {
        GridView images = grid.findViewById(R.id.gridViewImages);
        // Without measure and layout the GridView has no child views; the 4000-pixel height fits
        // all seven cells.
        images.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        images.layout(0, 0, 320, 4000);
        // Picture numbers start at 1 but grid positions at 0, so tapping picture 6 clicks child
        // and position 5.
        View cell = images.getChildAt(number - 1);
        images.performItemClick(cell, number - 1, number - 1);
        return cell;
    }

    @Test
    public void aLockedPictureAsksToTryAgainWithoutAnAdAndIsUnlockedByARewardedAd() {
        // With no rewarded ad loaded, the first tap can only show the try-again toast.
        AdManager.rewardedAd = null;
        View sixth = tap(6);
        assertEquals(View.VISIBLE, sixth.findViewById(R.id.imageViewVideoAd).getVisibility());
        assertEquals(grid.getString(R.string.no_ad_try_again), ShadowToast.getTextOfLatestToast());
        // The failed tap still requests a rewarded ad, so the second tap has one to offer.
        assertNotNull(AdManager.rewardedAd);

        tap(6);
        // Accepting the dialog plays the rewarded ad; idle() lets its reward callback record the
        // unlock.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ImageUnlockHelper.isUnlocked(grid, "Flowers", 6));
        // Only the tapped picture is unlocked, not another number.
        assertFalse(ImageUnlockHelper.isUnlocked(grid, "Flowers", 12));
        assertNotNull(AdManager.rewardedAd);
    }

    @Test
    public void anUnlockedPictureOpensThePuzzleAndAnInterstitialShowsOnReturn() {
        tap(2);
        Intent puzzle = shadowOf(grid).getNextStartedActivity();
        assertEquals(ImagePuzzle.class.getName(), puzzle.getComponent().getClassName());
        assertEquals(2, puzzle.getIntExtra("imageNum", 0));
        assertEquals("Flowers", puzzle.getStringExtra("packageName"));
        // Opening a puzzle leaves an interstitial loaded for the return.
        assertNotNull(AdManager.interstitialAd);

        // Request code 1 with RESULT_OK is treated as coming back from a puzzle; the interstitial
        // is shown there and its slot is cleared.
        grid.onActivityResult(1, Activity.RESULT_OK, null);
        assertNull(AdManager.interstitialAd);
    }
}
