/* Stand-in for the Google Mobile Ads SDK, which can't be had here: a requested ad loads, a shown ad reports shown then dismissed. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Takes no room until a banner is loaded, which then shows as a plain grey strip of its ad height.
 */
public class AdView extends View {
    private AdSize adSize;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Releases the ad: the banner takes no room again. */
    public void destroy() {
        loaded = false;
        requestLayout();
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
        setBackgroundColor(Color.GRAY);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = loaded ? (int) (adSize.heightDp * getResources().getDisplayMetrics().density) : 0;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }
}
