/*
 * Decides on each app launch whether to ask for a rating, keeping launch counts and timestamps in
 * its own "rate_me_maybe" preferences. shouldShowPrompt updates the counters and, when the
 * thresholds from setThresholds pass, starts the in-app review request. handleReviewTask then
 * launches the review flow or, if the request failed, shows RateDialogFragment, whose buttons call
 * dismissPermanently or openPlayStore. Both of those set the stop flag that makes later calls
 * return false at once. setThresholds should run before shouldShowPrompt, since with the default
 * zeros every eligible call prompts.
 */
package app.ratings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.mourrtec.housegardens.R;

public class RateMePrompt implements RateDialogFragment.RatingListener {
    private FragmentActivity host;
    private SharedPreferences prefs;
    /**
     * All four thresholds default to 0, which lets every check pass.
     */
    private int minLaunches = 0;
    private int minDays = 0;
    private int minLaunchesSincePrompt = 0;
    private int minDaysSincePrompt = 0;

    /**
     * Launches the review flow with the task's ReviewInfo when the task succeeded. Otherwise it shows
     * the fallback dialog, unless one tagged "rmmFragment" is already present, so two are never
     * stacked, or the host has already saved its state, since the user has left it.
     */
    public void handleReviewTask(ReviewManager manager, Task task) {
        if (task.isSuccessful()) {
            ReviewInfo result = (ReviewInfo) task.getResult();
            manager.launchReviewFlow(this.host, result).addOnCompleteListener(NoOpReviewListener.INSTANCE);
        } else if (this.host.getSupportFragmentManager().findFragmentByTag("rmmFragment") == null && !this.host.getSupportFragmentManager().isStateSaved()) {
            RateDialogFragment dialog = new RateDialogFragment();
            StringBuilder title = new StringBuilder().append(this.host.getString(R.string.rate_app_title)).append(" ");
            PackageManager pm = this.host.getApplicationContext().getPackageManager();
            // Shown in the dialog title when the app label cannot be looked up.
            String appName = "(unknown)";
            try {
                appName = (String) pm.getApplicationLabel(pm.getApplicationInfo(this.host.getPackageName(), 0));
            } catch (PackageManager.NameNotFoundException e) {
                // keep the fallback label
            }
            // Icon 0 means no icon; the title is the rate_app_title string, a space, then the app
            // label.
            dialog.setDialogContent(0, title.append(appName).toString(), this.host.getString(R.string.rating_message), this.host.getString(R.string.rating_positive_button), this.host.getString(R.string.rating_neutral_button), this.host.getString(R.string.rating_negative_button), this);
            dialog.show(this.host.getSupportFragmentManager(), "rmmFragment");
        }
    }

    /**
     * Each call counts as one launch toward both launch counters.
     */
    public boolean shouldShowPrompt() {
        boolean shouldPrompt = false;
        boolean hasPlayStore = false;
        // Checked before any counter is touched, so once the user has declined or rated, nothing
        // else is written.
        if (this.prefs.getBoolean("PREF_DONT_SHOW_AGAIN", false)) {
            return false;
        }
        // Counters are not updated on devices without the Play Store package.
        PackageManager pm = this.host.getPackageManager();
        try {
            hasPlayStore = null != pm.getApplicationInfo("com.android.vending", 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Play Store not installed
        }
        if (!hasPlayStore) {
            Log.d("RateMeMaybe", "No Play Store installed on device.");
            return false;
        }
        SharedPreferences.Editor editor = this.prefs.edit();
        // Both launch counters are incremented before the decision and saved even when no prompt
        // follows.
        int launchCount = this.prefs.getInt("PREF_TOTAL_LAUNCH_COUNT", 0) + 1;
        editor.putInt("PREF_TOTAL_LAUNCH_COUNT", launchCount);
        long now = System.currentTimeMillis();
        long firstLaunch = this.prefs.getLong("PREF_TIME_OF_ABSOLUTE_FIRST_LAUNCH", 0);
        // 0 means never recorded, so the first call stores now and the day check measures from
        // this launch.
        if (firstLaunch == 0) {
            editor.putLong("PREF_TIME_OF_ABSOLUTE_FIRST_LAUNCH", now);
            firstLaunch = now;
        }
        long lastPromptTime = this.prefs.getLong("PREF_TIME_OF_LAST_PROMPT", 0);
        int launchesSincePromptCount = this.prefs.getInt("PREF_LAUNCHES_SINCE_LAST_PROMPT", 0) + 1;
        editor.putInt("PREF_LAUNCHES_SINCE_LAST_PROMPT", launchesSincePromptCount);
        // minDays 3 needs now - firstLaunch >= 3 * DAY_IN_MILLIS. Before any
        // prompt (lastPromptTime 0) only the totals apply; after one, the since-prompt limits must
        // also pass.
        if (launchCount >= this.minLaunches && now - firstLaunch >= this.minDays * DateUtils.DAY_IN_MILLIS && (lastPromptTime == 0 || (launchesSincePromptCount >= this.minLaunchesSincePrompt && now - lastPromptTime >= this.minDaysSincePrompt * DateUtils.DAY_IN_MILLIS))) {
            shouldPrompt = true;
        }
        // A prompt restarts the since-prompt window: with minLaunchesSincePrompt 4, the next
        // prompt needs the fourth call after this one and minDaysSincePrompt days since now.
        if (shouldPrompt) {
            editor.putLong("PREF_TIME_OF_LAST_PROMPT", now);
            editor.putInt("PREF_LAUNCHES_SINCE_LAST_PROMPT", 0);
        }
        // commit writes synchronously before the review request starts.
        editor.commit();
        if (!shouldPrompt) {
            return false;
        }
        ReviewManager rmManager = ReviewManagerFactory.create(this.host);
        // The request is asynchronous; true means a request was started, not that anything was
        // shown yet.
        rmManager.requestReviewFlow().addOnCompleteListener(task -> handleReviewTask(rmManager, task));
        return true;
    }

    public RateMePrompt(FragmentActivity fragmentActivity) {
        this.host = fragmentActivity;
        this.prefs = this.host.getSharedPreferences("rate_me_maybe", Context.MODE_PRIVATE);
    }

    /**
     * Called for the negative button; the flag stops all later prompts.
     */
    public void dismissPermanently() {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("PREF_DONT_SHOW_AGAIN", true);
        editor.commit();
    }

    /**
     * The stop flag is saved before opening the store, so it holds even if no app can handle the
     * market URI, in which case a toast is shown.
     */
    public void openPlayStore() {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("PREF_DONT_SHOW_AGAIN", true);
        editor.commit();
        try {
            this.host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.host.getPackageName())));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this.host, this.host.getString(R.string.rating_play_store_problem), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Minimum total launches, days since first launch, launches since last prompt and days since
     * last prompt.
     */
    public void setThresholds(int minLaunches, int minDays, int minLaunchesSincePrompt, int minDaysSincePrompt) {
        this.minLaunches = minLaunches;
        this.minDays = minDays;
        this.minLaunchesSincePrompt = minLaunchesSincePrompt;
        this.minDaysSincePrompt = minDaysSincePrompt;
    }
}
