/* Stand-in for the Google Mobile Ads SDK, which can't be had here: a requested ad loads, a shown ad reports shown then dismissed. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    final int heightDp;

    public AdSize(int widthDp, int heightDp) {
        this.heightDp = heightDp;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize(widthDp, 50);
    }
}
