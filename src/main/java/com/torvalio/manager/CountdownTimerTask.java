/*
 * Advances the shared counters by one second per run unless paused, then posts an update of the
 * three text views to the UI thread.
 */
package com.torvalio.manager;

import android.app.Activity;

import java.util.TimerTask;

class CountdownTimerTask extends TimerTask {
    final CountdownManager manager;

    public void run() {
        // Example: at 0 h 59 min 60 s the next tick gives seconds 1 and minutes 60, which the
        // second check turns into minutes 0 and hours 1.
        if (!manager.paused) {
            // Seconds run 1 to 60: after 60 the next tick shows 1 and adds a minute. Minutes run 0
            // to 59: reaching 60 shows 0 and adds an hour.
            if (manager.seconds == 60) {
                manager.seconds = 1;
                manager.minutes++;
            } else {
                manager.seconds++;
            }
            if (manager.minutes == 60) {
                manager.minutes = 0;
                manager.hours++;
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
