package app.puzzle.state;

import com.torvalio.activity.ImagePuzzle;

/**
 * Runs after the completion delay and shows the pause panel only when paused is false;
 * paused must not be null, since unboxing it would throw.
 */
final class PuzzleCompletionTask implements Runnable {
    final Boolean paused;
    final ImagePuzzle.PauseCallback onComplete;
    final ImagePuzzle puzzle;

    PuzzleCompletionTask(Boolean paused, ImagePuzzle.PauseCallback onComplete, ImagePuzzle puzzle) {
        this.paused = paused;
        this.onComplete = onComplete;
        this.puzzle = puzzle;
    }

    @Override
    public void run() {
        if (!paused) {
            this.onComplete.showPausePanel();
            this.puzzle.updatePauseIcon();
        }
    }
}
