/*
 * Robolectric tests of the rate-the-app prompt on the picture grid, opened for the "Demo" pack.
 * Each test counts returns from a puzzle through returnFromPuzzle. It sets the launch count and
 * the first-launch or last-prompt times directly in the "rate_me_maybe" preferences, then checks
 * whether the dialog fragment tagged "rmmFragment" is showing. The tests also check how the prompt
 * interacts with the Play Store being installed and with the interstitial shown on return.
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
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.torvalio.manager.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86400000.
     */
    private static final long DAY = 86400000L;
    /**
     * Kept so a test can pause and stop the activity.
     */
    private ActivityController<ImageSelectorActivity> controller;
    private ImageSelectorActivity grid;
    /**
     * The prompt's counters and times, edited directly to make it due or not.
     */
    private SharedPreferences prefs;

    @Before
    public void openDemo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A fresh ad manager whose start time is now, unlike the 200 seconds used where a test
        // expects an interstitial.
        ImageSelectorTest.adsStartedSecondsAgo(app, 0);
        Intent intent = new Intent(app, ImageSelectorActivity.class).putExtra("packageName", "Demo").putExtra("imagesCount", 7);
        controller = Robolectric.buildActivity(ImageSelectorActivity.class, intent).setup();
        grid = controller.get();
        prefs = grid.getSharedPreferences("rate_me_maybe", 0);
    }

    private static void installStore() {
        PackageInfo store = new PackageInfo();
        // Registers a package named com.android.vending, so the Play Store appears to be
        // installed.
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
    }

    /** Returns from a puzzle; gives the rating dialog shown then, if any. */
    private AlertDialog returnFromPuzzle() {
        // Request code 1 with RESULT_OK counts as returning from a puzzle; idle() lets the prompt
        // appear.
        grid.onActivityResult(1, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment prompt = (DialogFragment) grid.getSupportFragmentManager().findFragmentByTag("rmmFragment");
        // A fragment that exists but has no showing dialog counts as no prompt.
        if (prompt == null || !prompt.getDialog().isShowing())
            return null;
        return (AlertDialog) prompt.getDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void dueNow() {
        // A launch count of 5 and a first launch two days ago, so the next return is due for a
        // prompt.
        prefs.edit().putInt("PREF_TOTAL_LAUNCH_COUNT", 5).putLong("PREF_TIME_OF_ABSOLUTE_FIRST_LAUNCH", System.currentTimeMillis() - 2 * DAY).commit();
    }

    @Test
    public void promptsAfterThreeLaunchesAndADayThenAfterThreeMoreAndAWeek() {
        installStore();
        // The first return is too early for a prompt.
        assertNull(returnFromPuzzle());
        // The first launch is moved two days back to pass the one-day wait.
        prefs.edit().putLong("PREF_TIME_OF_ABSOLUTE_FIRST_LAUNCH", System.currentTimeMillis() - 2 * DAY).commit();
        assertNull(returnFromPuzzle());
        // On the third return the prompt shows.
        AlertDialog dialog = returnFromPuzzle();
        assertNotNull(dialog);

        // The neutral button (later) doesn't stop the prompt for good.
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(prefs.getBoolean("PREF_DONT_SHOW_AGAIN", false));
        // The next three returns show nothing, because the last prompt was too recent.
        for (int i = 0; i < 3; i++)
            assertNull(returnFromPuzzle());
        // With the last prompt eight days ago, over a week, the next return prompts again.
        prefs.edit().putLong("PREF_TIME_OF_LAST_PROMPT", System.currentTimeMillis() - 8 * DAY).commit();
        assertNotNull(returnFromPuzzle());
    }

    @Test
    public void rateOpensTheStorePageAndNeverStopsThePrompts() {
        installStore();
        dueNow();
        click(returnFromPuzzle(), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(grid).getNextStartedActivity();
        // Rating opens the store page for this app's package and stops further prompts.
        assertEquals("market://details?id=" + grid.getPackageName(), store.getDataString());
        assertTrue(prefs.getBoolean("PREF_DONT_SHOW_AGAIN", false));

        // Preferences are cleared to test the negative button from a clean state.
        prefs.edit().clear().commit();
        dueNow();
        click(returnFromPuzzle(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("PREF_DONT_SHOW_AGAIN", false));
        dueNow();
        // After a refusal, even a due prompt no longer shows.
        assertNull(returnFromPuzzle());
    }

    @Test
    public void withoutTheStoreAppThereIsNoPromptAndTheInterstitialShows() throws Exception {
        // The ad manager is reset with a start time 200 seconds ago and an interstitial is loaded
        // through the grid's own callback.
        ImageSelectorTest.adsStartedSecondsAgo(grid, 200);
        AdManager.getInstance(grid).loadInterstitial(grid, grid.interstitialLoadCallback);
        dueNow();
        assertNull(returnFromPuzzle());
        // Without the store the return doesn't count as a launch, so the count stays at 5.
        assertEquals(5, prefs.getInt("PREF_TOTAL_LAUNCH_COUNT", 0));
        // With no prompt, the interstitial is shown and its slot is cleared.
        assertNull(AdManager.interstitialAd);

        installStore();
        ImageSelectorTest.adsStartedSecondsAgo(grid, 200);
        AdManager.getInstance(grid).loadInterstitial(grid, grid.interstitialLoadCallback);
        // With the store present the prompt shows and the interstitial stays loaded, not shown.
        assertNotNull(returnFromPuzzle());
        assertNotNull(AdManager.interstitialAd);
    }

    @Test
    public void aReviewRequestFailingAfterTheUserLeftShowsNoDialog() {
        installStore();
        dueNow();
        grid.onActivityResult(1, Activity.RESULT_OK, null);
        // The activity is paused and stopped before the prompt work is run.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        // After the queued work runs, no rating fragment has been added to the stopped activity.
        assertNull(grid.getSupportFragmentManager().findFragmentByTag("rmmFragment"));
    }
}
