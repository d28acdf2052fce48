/*
 * Shows the logo and then opens HomeActivity with a fade, closing itself so the splash is not left
 * on the back stack. A Timer runs the launch after 2000 ms, or right away when
 * DeviceUtils.shouldSkipSplash returns true. Without the skip, the logo scales from 90% to 110%
 * around its centre over the same 2000 ms and keeps its final size.
 */
package com.torvalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.core.app.ActivityOptionsCompat;

import com.mourrtec.housegardens.R;
import app.common.device.util.DeviceUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

	private Timer timer;
    private TimerTask splashTask;
    private ImageView logoView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		logoView = (ImageView) findViewById(R.id.imageViewLogo);
		
		timer = new Timer();
        splashTask = new TimerTask() {
            @Override
            public void run() {
            	
            	Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
            	ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(SplashActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
            	startActivity(intent, options.toBundle());
            	finish();
            }
        };
        
        int time = 2000;
        if (DeviceUtils.shouldSkipSplash(this)) {
        	time = 0;
        }
        
        // The task runs on the Timer's own thread, not the UI thread.
        timer.schedule(splashTask, time);
        
        if (!DeviceUtils.shouldSkipSplash(this)) {
	        ScaleAnimation anim = new ScaleAnimation(
					0.9f, 1.1f, 0.9f, 1.1f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(2000);
			anim.setInterpolator(new LinearInterpolator());
			anim.setFillAfter(true);
			logoView.startAnimation(anim);
        }
	}
	
	@Override
	protected void onDestroy() {
		
		// Cancelling stops a launch that has not run yet, e.g. when the splash is closed before
		// the delay ends.
		timer.cancel();
		super.onDestroy();
	}
}
