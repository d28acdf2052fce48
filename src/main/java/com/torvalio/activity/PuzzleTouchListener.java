package com.torvalio.activity;

import android.view.MotionEvent;
import android.view.View;

import com.mourrtec.housegardens.R;

class PuzzleTouchListener implements View.OnTouchListener {
    final ImagePuzzle puzzle;

    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A hidden panel shows the pause icon; any other state shows resume.
        puzzle.pauseImage.setImageResource(puzzle.pausePanel.getVisibility() == View.INVISIBLE ? R.drawable.pause : R.drawable.resume);
        puzzle.pauseImage.setBackgroundResource(R.drawable.half_rounded_box);
        // The first six moves are ignored so a tap does not nudge the button.
        // After that the button is centred on the finger, but only while it stays fully inside
        // backgroundLayout.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            puzzle.counter++;
            if (puzzle.counter > 6 && puzzle.pauseImage != null && ((int) motionEvent.getRawX()) - (puzzle.pauseImage.getWidth() / 2) > 0 && ((int) motionEvent.getRawX()) + (puzzle.pauseImage.getWidth() / 2) < puzzle.backgroundLayout.getWidth()) {
                puzzle.pauseImage.setX((float) (((int) motionEvent.getRawX()) - (puzzle.pauseImage.getWidth() / 2)));
            }
        }
        // A gesture with exactly six moves neither drags nor toggles.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // A short touch without dragging toggles the pause state
            if (puzzle.counter < 6) {
                if (puzzle.pausePanel.getVisibility() == View.INVISIBLE && puzzle.doAnimation) {
                    puzzle.pauseCallback.showPausePanel();
                } else {
                    ((ImagePuzzle.PauseController) puzzle.pauseCallback).hidePausePanel();
                }
            }
            // Reset on every release so the next touch counts from zero.
            puzzle.counter = 0;
            puzzle.updatePauseIcon();
        }
        return true;
    }

    PuzzleTouchListener(ImagePuzzle imagePuzzle) {
        puzzle = imagePuzzle;
    }
}
