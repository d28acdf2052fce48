/*
 * Reads the launcher intent from the package manager and builds each activity from the class named
 * in an intent, so no screen class is fixed here. Between the two screens it waits on the real
 * clock and then takes the splash's recorded start request. The output reads the laid-out rows of
 * one list and the adapter count of the other.
 */
package com.torvalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mourrtec.housegardens.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command. Robolectric is the app's host here: this does the host's part only.
 * It launches the manifest's launcher activity, lets the splash delay pass, opens the activity it
 * starts, prints what that screen's lists hold and saves a PNG of it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Launched " + splash.getClass().getSimpleName());
        // If the splash has started nothing by now, next is null and the following line throws.
        Thread.sleep(2500);

        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Runs work posted to the main looper so the lists are filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Showing " + screen.getClass().getSimpleName());

        RecyclerView packages = screen.findViewById(R.id.recycleViewHomePackages);
        // Only rows laid out within the list's height are children, so this can print fewer
        // packages than exist.
        for (int i = 0; i < packages.getChildCount(); i++)
            System.out.println("  package: " + ((TextView) packages.getChildAt(i).findViewById(R.id.textViewPackageName)).getText());
        RecyclerView images = screen.findViewById(R.id.recycleViewHomeImages);
        System.out.println("  pictures: " + images.getAdapter().getItemCount());

        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; without a target folder the stream fails
        // to open.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }
}
