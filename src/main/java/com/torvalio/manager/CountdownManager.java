/*
 * Counts elapsed time in hours, minutes and seconds and shows it in three TextViews of the given
 * Activity. start reuses one static instance, rebinds the views, optionally zeroes the counts and
 * cancels the previous task. It then schedules a new CountdownTimerTask on a new Timer to run at
 * once and every 1000 ms after that. pause and resume only flip the flag the task reads, so the
 * display keeps refreshing while paused.
 */
package com.torvalio.manager;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.mourrtec.housegardens.R;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownManager {

    private static CountdownManager instance;
    public int hours = 0;
    public int minutes = 0;
    public int seconds = 0;
    public Timer timer;
    public TimerTask task;

    TextView hoursView, minutesView, secondsView;

    boolean paused = false;

    private CountdownManager() {
    }

    public static CountdownManager start(Context context, Boolean reset) {
        if (CountdownManager.instance == null)
            instance = new CountdownManager();
        // The context must be an Activity; any other Context throws ClassCastException here.
        Activity activity = (Activity) context;
        CountdownManager.instance.hoursView = activity.findViewById(R.id.textViewHoursValue);
        CountdownManager.instance.minutesView = activity.findViewById(R.id.textViewMinutesValue);
        CountdownManager.instance.secondsView = activity.findViewById(R.id.textViewSecondsValue);

        // With reset false the previous counts are kept, so the clock continues from where it
        // stopped.
        if (reset) {
            CountdownManager.instance.hours = 0;
            CountdownManager.instance.minutes = 0;
            CountdownManager.instance.seconds = 0;
        }

        CountdownManager.instance.timer = new Timer();
        if (CountdownManager.instance.task != null)
            CountdownManager.instance.task.cancel();
        CountdownManager.instance.task = new CountdownTimerTask(instance);
        CountdownManager.instance.timer.schedule(CountdownManager.instance.task, 0, 1000);
        return CountdownManager.instance;
    }

    public void pause() {
        this.paused = true;
    }

    public void resume() {
        this.paused = false;
    }
}
