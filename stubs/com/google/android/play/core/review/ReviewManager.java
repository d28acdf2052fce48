/* Stand-in for Play in-app review, which can't be had here. There is no review service, so a
 * review request completes unsuccessfully and the app shows its own dialog. */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {

    public Task<ReviewInfo> requestReviewFlow() {
        return Task.forException(new IllegalStateException("No review service on this device"));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return Task.forResult(null);
    }
}
