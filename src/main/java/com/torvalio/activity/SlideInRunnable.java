/*
 * Shifts pauseLayout instantly: a zero-duration animator sets translationY from 0 to pauseImage
 * height minus layout height, so an image height of 40 and a layout height of 200 give -160.
 */
package com.torvalio.activity;

import android.animation.ObjectAnimator;
import android.widget.RelativeLayout;

class SlideInRunnable implements Runnable {
    final ImagePuzzle puzzle;

    SlideInRunnable(ImagePuzzle imagePuzzle) {
        puzzle = imagePuzzle;
    }

    public void run() {
        RelativeLayout pauseLayout = puzzle.pauseLayout;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(pauseLayout, "translationY", 0.0f, puzzle.pauseImage.getHeight() - pauseLayout.getHeight());
        objectAnimator.setDuration(0);
        objectAnimator.start();
    }
}
