package com.torvalio.manager;

import android.app.Activity;

import java.util.TimerTask;

/**
 * Runs once a second on the Timer thread and counts elapsed time upward.
 */
class CountdownTimerTask extends TimerTask {
    final CountdownManager manager;

    public void run() {
        if (!manager.paused) {
            CountdownManager countdownManager = manager;
            int i = countdownManager.seconds;
            // Seconds run 1 to 60: after 60 the next tick shows 1 and adds a minute. Minutes run 0
            // to 59: reaching 60 shows 0 and adds an hour.
            if (i == 60) {
                countdownManager.seconds = 1;
                countdownManager.minutes++;
            } else {
                countdownManager.seconds = i + 1;
            }
            CountdownManager countdownManager2 = manager;
            if (countdownManager2.minutes == 60) {
                countdownManager2.minutes = 0;
                countdownManager2.hours++;
            }
        }
        ((Activity) manager.hoursView.getContext()).runOnUiThread(new Runnable() {
            public void run() {
                manager.hoursView.setText(String.valueOf(manager.hours));
                manager.minutesView.setText(String.valueOf(manager.minutes));
                manager.secondsView.setText(String.valueOf(manager.seconds));
            }
        });
    }

    CountdownTimerTask(CountdownManager countdownManager) {
        manager = countdownManager;
    }
}
