/* Stand-in for Google Play Instant, which can't be had here: the install prompt opens the app's
 * store page. */
package com.google.android.gms.instantapps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class InstantApps {

    public static boolean showInstallPrompt(Activity activity, Intent postInstallIntent, int requestCode, String referrer) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        return true;
    }
}
