/*
 * Single shared listener for the in-app review flow that receives the finished task and ignores
 * its result, so callers need not allocate one.
 */
package app.ratings;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

public final class NoOpReviewListener implements OnCompleteListener {
    public static final NoOpReviewListener INSTANCE = new NoOpReviewListener();

    private NoOpReviewListener() {
    }

    @Override
    public final void onComplete(Task task) {
        // the result of the review flow is ignored
    }
}
