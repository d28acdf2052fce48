/*
 * Robolectric test of the no-network dialog raised by AppManager.checkNetworkConnection while
 * offline. The check returns false and shows a dialog. Retry shows a new dialog, and cancel
 * finishes the activity only when the second argument is true.
 */
package com.torvalio.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    /**
     * Clicks a button of the latest dialog, then runs the work it posted.
     */
    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineTheNetworkDialogRetriesAndCancelLeavesOnlyWhenAsked() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so every check below fails.
        shadowOf(network).setActiveNetworkInfo(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // With true, cancelling is allowed to finish the activity.
        assertFalse(AppManager.getInstance().checkNetworkConnection(activity, true));
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        click(DialogInterface.BUTTON_POSITIVE);
        // Retry while still offline shows a fresh dialog instead of the first one.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != first);
        click(DialogInterface.BUTTON_NEGATIVE);
        // Cancel finishes the activity, because the check was called with true.
        assertTrue(activity.isFinishing());

        Activity stays = Robolectric.buildActivity(Activity.class).setup().get();
        // With false, the same dialog must leave the activity running on cancel.
        AppManager.getInstance().checkNetworkConnection(stays, false);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(stays.isFinishing());
    }
}
