package app.puzzle.state;

import com.torvalio.activity.ImagePuzzle;

/**
 * Runs after the completion delay and shows the pause panel only when completed is false;
 * completed must not be null, since unboxing it would throw.
 */
final class PuzzleCompletionTask implements Runnable {
    final Boolean completed;
    final ImagePuzzle.PauseCallback onComplete;
    final ImagePuzzle puzzle;

    PuzzleCompletionTask(Boolean completed, ImagePuzzle.PauseCallback onComplete, ImagePuzzle puzzle) {
        this.completed = completed;
        this.onComplete = onComplete;
        this.puzzle = puzzle;
    }

    @Override
    public void run() {
        if (!completed) {
            this.onComplete.showPausePanel();
            this.puzzle.updatePauseIcon();
        }
    }
}
