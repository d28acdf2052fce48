/*
 * Drives the home screen end to end: the packages list and its saved selection, the lock badge and
 * best level on each picture, opening a puzzle, unlocking a locked picture through a rewarded ad,
 * and the consent form. Each test opens a fresh HomeActivity through setup() and idles the main
 * looper so posted loading has run; the list helper lays a list out tall enough that child i is
 * item i.
 */
package com.torvalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.ump.ConsentInformation.ConsentStatus;
import com.mourrtec.housegardens.R;
import com.torvalio.manager.AdManager;
import com.torvalio.manager.ImageUnlockHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.puzzle.state.DifficultyMode;
import app.puzzle.state.PuzzleStateStore;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Context app;

    /**
     * AdManager keeps its ads in static fields, which can outlive one test, so each test starts
     * with none held.
     */
    @Before
    public void noAdHeld() {
        app = RuntimeEnvironment.getApplication();
        AdManager.rewardedAd = null;
        AdManager.interstitialAd = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<HomeActivity> open() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        return controller;
    }

    private static RecyclerView list(HomeActivity home, int id) {
        RecyclerView recycler = home.findViewById(id);
        // Measures at the list's own width and a 4000-pixel height so every item these tests touch
        // gets a child view.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(recycler.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, recycler.getWidth(), 4000);
        return recycler;
    }

    private static View picture(HomeActivity home, int number) {
        // Picture numbers count from 1, child indexes from 0.
        return list(home, R.id.recycleViewHomeImages).getChildAt(number - 1);
    }

    private static String name(View packageCell) {
        return ((TextView) packageCell.findViewById(R.id.textViewPackageName)).getText().toString();
    }

    @Test
    public void packagesListDemoThenDownloadedPacksAndKeepTheSelectedOne() {
        // Makes the Trees asset pack present, and the preference below marks it downloaded, so the
        // list shows it after Demo.
        AssetPackManagerFactory.getInstance(app).fetch(Collections.singletonList("Trees"));
        idle();
        app.getSharedPreferences((String) null, 0).edit().putString("PackageTreesDownloaded", "Downloaded").commit();
        HomeActivity home = open().get();
        RecyclerView packages = list(home, R.id.recycleViewHomePackages);
        assertEquals(2, packages.getChildCount());
        assertEquals("Demo", name(packages.getChildAt(0)));
        assertEquals("Trees", name(packages.getChildAt(1)));
        // A hidden mask marks the selected package; Demo is selected while nothing else was
        // chosen.
        assertEquals(View.GONE, packages.getChildAt(0).findViewById(R.id.imageViewMask).getVisibility());

        packages.getChildAt(1).performClick();
        idle();
        // The tap saves the choice and reloads the pictures, eight in Trees against seven in Demo.
        assertTrue(PuzzleStateStore.isSelectedPackage(home, "Trees"));
        assertEquals(8, list(home, R.id.recycleViewHomeImages).getAdapter().getItemCount());

        // A second home reads the saved choice: Demo's mask shows and Trees' mask is hidden.
        HomeActivity again = open().get();
        packages = list(again, R.id.recycleViewHomePackages);
        assertEquals(View.VISIBLE, packages.getChildAt(0).findViewById(R.id.imageViewMask).getVisibility());
        assertEquals(View.GONE, packages.getChildAt(1).findViewById(R.id.imageViewMask).getVisibility());
        assertEquals(8, list(again, R.id.recycleViewHomeImages).getAdapter().getItemCount());
    }

    @Test
    public void picturesShowTheLockBadgeAndTheHighestSolvedLevel() {
        // Levels 4 and 6 give modes 2 and 4; picture 2 shows the higher level, 6, and an unsolved
        // picture shows empty text.
        app.getSharedPreferences((String) null, 0).edit()
                .putBoolean(PuzzleStateStore.buildPreferenceKey("Demo", 2, DifficultyMode.forLevel(4)), true)
                .putBoolean(PuzzleStateStore.buildPreferenceKey("Demo", 2, DifficultyMode.forLevel(6)), true).commit();
        HomeActivity home = open().get();

        // The video badge marks a locked picture: in Demo picture 6 is locked and picture 1 is
        // not.
        assertEquals(View.GONE, picture(home, 1).findViewById(R.id.imageViewVideoAd).getVisibility());
        assertEquals(View.VISIBLE, picture(home, 6).findViewById(R.id.imageViewVideoAd).getVisibility());
        assertEquals("", ((TextView) picture(home, 1).findViewById(R.id.textViewHighestSolved)).getText().toString());
        assertEquals("6", ((TextView) picture(home, 2).findViewById(R.id.textViewHighestSolved)).getText().toString());
    }

    @Test
    public void anUnlockedPictureOpensThePuzzleAndTheMenuOpensThePacks() {
        HomeActivity home = open().get();
        picture(home, 3).performClick();
        // An unlocked picture starts ImagePuzzle with its number, its package and the package's
        // picture count.
        Intent puzzle = shadowOf(home).getNextStartedActivity();
        assertEquals(ImagePuzzle.class.getName(), puzzle.getComponent().getClassName());
        assertEquals(3, puzzle.getIntExtra("imageNum", 0));
        assertEquals("Demo", puzzle.getStringExtra("packageName"));
        assertEquals(7, puzzle.getIntExtra("imagesCount", 0));

        home.findViewById(R.id.relativeLayoutMenu).performClick();
        assertEquals(PackageManagementActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLockedPictureIsUnlockedByARewardedAd() {
        ActivityController<HomeActivity> controller = open();
        HomeActivity home = controller.get();
        // Opening the home loads a rewarded ad, kept here to check that using it brings a new one.
        RewardedAd first = AdManager.rewardedAd;
        assertNotNull(first);

        picture(home, 6).performClick();
        // Declining the dialog leaves the picture locked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ImageUnlockHelper.isUnlocked(home, "Demo", 6));

        picture(home, 6).performClick();
        // Accepting shows the ad; its reward unlocks picture 6 and a different ad is loaded in its
        // place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ImageUnlockHelper.isUnlocked(home, "Demo", 6));
        assertNotNull(AdManager.rewardedAd);
        assertNotSame(first, AdManager.rewardedAd);
        // The ad's own screen covered the app while it showed.
        controller.pause().resume();
        idle();
        // After the resume the list shows picture 6 without its badge.
        assertEquals(View.GONE, picture(home, 6).findViewById(R.id.imageViewVideoAd).getVisibility());
    }

    @Test
    public void aReopenedHomeUnlocksALockedPictureWithItsOwnRewardedAd() {
        // The destroyed home cleared the static ad, so the second home must load and use its own.
        open().pause().stop().destroy();
        HomeActivity home = open().get();

        picture(home, 6).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ImageUnlockHelper.isUnlocked(home, "Demo", 6));
        assertNotNull(AdManager.rewardedAd);
    }

    @Test
    public void withNoAdLoadedALockedPictureAsksToTryAgain() {
        HomeActivity home = open().get();
        // Dropping the ad the home loaded makes the next tap find none.
        AdManager.rewardedAd = null;
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();

        picture(home, 6).performClick();
        // With no ad the tap shows a toast instead of a dialog, requests a new ad and unlocks
        // nothing.
        assertEquals(home.getString(R.string.no_ad_try_again), ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(AdManager.rewardedAd);
        assertFalse(ImageUnlockHelper.isUnlocked(home, "Demo", 6));
    }

    @Test
    public void consentFormShowsWhileRequiredThenTheNoticeAndTheSettingsButtonReopensIt() {
        HomeActivity home = open().get();
        // The consent form appears as the latest dialog while consent is required, and the notice
        // stays hidden.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        assertEquals(View.GONE, home.consentNoticeView.getVisibility());

        // Agreeing records OBTAINED and reveals the notice.
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ConsentStatus.OBTAINED, home.consentInformation.getConsentStatus());
        assertEquals(View.VISIBLE, home.consentNoticeView.getVisibility());

        home.adsSettingsButton.performClick();
        // The settings button shows a new form, not the first one.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != form && ShadowAlertDialog.getLatestAlertDialog().isShowing());

        HomeActivity again = open().get();
        // Obtained consent carries over to a new home, which shows the notice at once.
        assertEquals(View.VISIBLE, again.consentNoticeView.getVisibility());
    }
}
