/*
 * Robolectric tests of app start-up. The splash screen must wait before starting the home screen,
 * and then the home screen shows the built-in Demo pack with its seven pictures. After
 * AdsTest.instantApp(), the splash must start the home screen at once without animating its logo.
 */
package com.torvalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.mourrtec.housegardens.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensHomeWithDemoPackageAndPictures() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The test waits in real time: after one second the home screen must not have been started
        // yet.
        Thread.sleep(1000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // After 2.5 seconds in total, the splash has started the home screen and is finishing.
        Thread.sleep(1500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView packages = home.findViewById(R.id.recycleViewHomePackages);
        RecyclerView images = home.findViewById(R.id.recycleViewHomeImages);
        // Only the built-in pack is listed, and its seven pictures are shown.
        assertEquals(1, packages.getAdapter().getItemCount());
        assertEquals(7, images.getAdapter().getItemCount());
    }

    @Test
    public void anInstantAppSkipsTheSplashDelay() throws Exception {
        AdsTest.instantApp();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Half a second is enough here, well under the first test's wait.
        Thread.sleep(500);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The logo has no animation set.
        assertNull(splash.findViewById(R.id.imageViewLogo).getAnimation());
    }
}
