/*
 * Plays the puzzle screen through real touch events on pictures of the Demo package, which holds
 * seven. btnEasy builds a 3x3 board; tileOrder[tag] is the slot where the tile whose home is slot
 * tag now sits, so the board is solved when every entry equals its index. drag, unsettle and solve
 * build on that array to reach chosen arrangements. The tests then check saving, pausing, back
 * navigation and the next-picture and install buttons.
 */
package com.torvalio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.mourrtec.housegardens.R;
import com.torvalio.manager.CountdownManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.puzzle.state.DifficultyMode;
import app.puzzle.state.PuzzleStateStore;

@RunWith(RobolectricTestRunner.class)
public class ImagePuzzleTest {

    private static ActivityController<ImagePuzzle> open(int imageNum) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePuzzle.class)
                .putExtra("imageNum", imageNum).putExtra("packageName", "Demo").putExtra("imagesCount", 7);
        ActivityController<ImagePuzzle> controller = Robolectric.buildActivity(ImagePuzzle.class, intent).setup();
        idle();
        return controller;
    }

    private static ImagePuzzle openEasy(int imageNum) {
        ImagePuzzle puzzle = open(imageNum).get();
        puzzle.findViewById(R.id.btnEasy).performClick();
        idle();
        return puzzle;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(ImagePuzzle puzzle, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        puzzle.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    /** Drags the tile with the given home slot onto the tile now in the given slot. */
    private static void drag(ImagePuzzle puzzle, int tag, int slot) {
        // Tiles carry their home slot as a string tag.
        View from = puzzle.puzzleLayout.findViewWithTag(String.valueOf(tag));
        int[] at = new int[2];
        from.getLocationInWindow(at);
        touch(puzzle, MotionEvent.ACTION_DOWN, at[0] + from.getWidth() / 2f, at[1] + from.getHeight() / 2f);
        // Slot centers assume three columns of equal tiles measured from the board's top-left
        // corner; slot 5, for example, is column 2, row 1.
        float x = puzzle.puzzleLayout.getLeft() + (slot % 3 + 0.5f) * from.getWidth();
        float y = puzzle.puzzleLayout.getTop() + (slot / 3 + 0.5f) * from.getHeight();
        touch(puzzle, MotionEvent.ACTION_MOVE, x, y);
        touch(puzzle, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Returns the lowest tag not at home, or -1 once solved.
     */
    private static int firstMisplaced(int[] order) {
        for (int i = 0; i < order.length; i++)
            if (order[i] != i)
                return i;
        return -1;
    }

    /**
     * Inverse lookup: the tag of the tile in a slot, or -1 if none.
     */
    private static int tagInSlot(int[] order, int slot) {
        for (int i = 0; i < order.length; i++)
            if (order[i] == slot)
                return i;
        return -1;
    }

    private static int misplaced(int[] order) {
        int count = 0;
        for (int i = 0; i < order.length; i++)
            if (order[i] != i)
                count++;
        return count;
    }

    /** Swaps pairs of tiles that are home until three are out of place, so no single swap solves the shuffle. */
    private static void unsettle(ImagePuzzle puzzle) {
        // Swaps each neighbouring pair still home, from t = 0: on a solved board tiles 0 and 1
        // swap (two out), then 2 and 3 (four out), and the loop stops.
        for (int t = 0; misplaced(puzzle.tileOrder) < 3; t++)
            if (puzzle.tileOrder[t] == t && puzzle.tileOrder[t + 1] == t + 1)
                drag(puzzle, t, t + 1);
    }

    private static void solve(ImagePuzzle puzzle) {
        // Each drag puts the first misplaced tile home by swapping it with the tile in its slot,
        // so every pass fixes at least one tile and nine tiles need at most eight drags.
        for (int tag; (tag = firstMisplaced(puzzle.tileOrder)) != -1; )
            drag(puzzle, tag, tag);
    }

    @Test
    public void choosingADifficultyBuildsAndShufflesTheTiles() {
        ImagePuzzle puzzle = openEasy(1);

        // The mode panel closes, and nine tiles hold the slots 0 to 8, each exactly once.
        assertEquals(View.GONE, puzzle.findViewById(R.id.frameLayoutModes).getVisibility());
        assertEquals(9, puzzle.puzzleLayout.getChildCount());
        int[] sorted = puzzle.tileOrder.clone();
        java.util.Arrays.sort(sorted);
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8}, sorted);
    }

    @Test
    public void draggingATileOntoAnotherSwapsThemAndDroppingOnNoTilePutsItBack() {
        ImagePuzzle puzzle = openEasy(1);
        int[] before = puzzle.tileOrder.clone();
        // other is the tile in the center slot, or in slot 8 when tile 0 itself sits in the
        // center, so the two always differ.
        int tag = 0, other = tagInSlot(before, before[0] == 4 ? 8 : 4);

        drag(puzzle, tag, before[other]);
        assertEquals(before[other], puzzle.tileOrder[tag]);
        assertEquals(before[tag], puzzle.tileOrder[other]);

        int[] swapped = puzzle.tileOrder.clone();
        View tile = puzzle.puzzleLayout.findViewWithTag("0");
        int left = tile.getLeft();
        int[] at = new int[2];
        tile.getLocationInWindow(at);
        // Pressing near tile 0's corner and releasing at (5000, 5000), over no tile, leaves the
        // order and the tile's place unchanged.
        touch(puzzle, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1);
        touch(puzzle, MotionEvent.ACTION_MOVE, 5000, 5000);
        touch(puzzle, MotionEvent.ACTION_UP, 5000, 5000);
        assertArrayEquals(swapped, puzzle.tileOrder);
        assertEquals(left, tile.getLeft());
    }

    @Test
    public void theLastSwapSolvesThePuzzleAndResetReshuffles() {
        ImagePuzzle puzzle = openEasy(1);
        unsettle(puzzle);
        solve(puzzle);

        // Level 3 gives mode 1, the mode the easy board was played in.
        assertTrue(PuzzleStateStore.isImageCompleted(puzzle, "Demo", 1, DifficultyMode.forLevel(3)));
        assertEquals(puzzle.getString(R.string.congratulations), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, puzzle.findViewById(R.id.linearLayoutOptions).getVisibility());
        // Solving adds one view beyond the nine tiles and shows the options row.
        assertEquals(10, puzzle.puzzleLayout.getChildCount());
        // Advances the clock by two seconds so that idle runs the delayed opening of the pause
        // panel.
        SystemClock.sleep(2000);
        idle();
        assertEquals(View.VISIBLE, puzzle.pausePanel.getVisibility());

        puzzle.resetGame(null);
        assertEquals(9, puzzle.puzzleLayout.getChildCount());
    }

    @Test
    public void stateIsSavedAfterEachSwapAndRestoredWithItsProgress() {
        ActivityController<ImagePuzzle> first = open(2);
        ImagePuzzle puzzle = first.get();
        puzzle.findViewById(R.id.btnEasy).performClick();
        idle();
        unsettle(puzzle);
        int tag = firstMisplaced(puzzle.tileOrder);
        drag(puzzle, tag, tag);
        int[] saved = puzzle.tileOrder.clone();
        // The state was saved after the last swap; the full teardown checks that a new screen
        // reads it back.
        first.pause().stop().destroy();

        ImagePuzzle again = open(2).get();
        // Progress counts home tiles out of nine in whole percent: with 2 misplaced, 7 × 100 / 9 =
        // 77.
        assertEquals((9 - misplaced(saved)) * 100 / 9, ((ProgressBar) again.findViewById(R.id.progress_barEasy)).getProgress());
        again.findViewById(R.id.btnEasy).performClick();
        idle();
        assertArrayEquals(saved, again.tileOrder);
        assertTrue(again.restored);

        // Reaching picture 2 through next from picture 1 restores the same saved order.
        ImagePuzzle previous = openEasy(1);
        previous.nextImage(previous.nextButton);
        assertArrayEquals(saved, previous.tileOrder);
    }

    @Test
    public void theTimerCountsUpAndStopsWhileThePausePanelIsOpen() throws Exception {
        ImagePuzzle puzzle = openEasy(1);
        // The timer runs on the real clock, so Thread.sleep lets seconds pass.
        CountdownManager timer = CountdownManager.start(puzzle, false);
        int start = timer.seconds;
        Thread.sleep(1500);
        assertTrue(timer.seconds > start);

        puzzle.onBackPressed();
        assertEquals(View.VISIBLE, puzzle.pausePanel.getVisibility());
        // Gives a tick already under way time to finish before the count is sampled.
        Thread.sleep(200);
        int paused = timer.seconds;
        Thread.sleep(1500);
        assertEquals(paused, timer.seconds);
    }

    @Test
    public void thePauseButtonTogglesOnATapAndMovesOnADrag() {
        ImagePuzzle puzzle = openEasy(1);
        View button = puzzle.pauseImage;
        long now = SystemClock.uptimeMillis();
        // A press and release at one spot is a tap, which opens the pause panel.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, puzzle.pausePanel.getVisibility());

        float x = button.getX();
        // Moves to x = 60 make a drag: the button's center follows the finger, so its x ends at 60
        // minus half its width, within half a pixel, and the panel stays as it was.
        for (int i = 0; i < 8; i++)
            button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 60, 10, 0));
        assertEquals(60 - button.getWidth() / 2f, button.getX(), 0.5f);
        assertNotEquals(x, button.getX());
        assertEquals(View.VISIBLE, puzzle.pausePanel.getVisibility());
    }

    @Test
    public void backClosesTheHelpZoomFirstThenTogglesThePanelAndLeavesFromTheModes() {
        ImagePuzzle modes = open(1).get();
        // Back on the mode chooser leaves the screen.
        modes.onBackPressed();
        assertTrue(modes.isFinishing());

        ImagePuzzle puzzle = openEasy(1);
        puzzle.helpImage.performClick();
        assertEquals(View.VISIBLE, puzzle.helpZoomedImage.getVisibility());
        // With the zoom open, back only closes it and the panel stays INVISIBLE.
        puzzle.onBackPressed();
        assertEquals(View.GONE, puzzle.helpZoomedImage.getVisibility());
        assertEquals(View.INVISIBLE, puzzle.pausePanel.getVisibility());

        puzzle.helpImage.performClick();
        // Tapping the zoomed image also closes it; after that back opens the panel and a second
        // back closes it without finishing.
        puzzle.helpZoomedImage.performClick();
        assertEquals(View.GONE, puzzle.helpZoomedImage.getVisibility());
        puzzle.onBackPressed();
        assertEquals(View.VISIBLE, puzzle.pausePanel.getVisibility());
        idle();
        puzzle.onBackPressed();
        idle();
        assertEquals(View.INVISIBLE, puzzle.pausePanel.getVisibility());
        assertFalse(puzzle.isFinishing());
    }

    @Test
    public void fullScreenTogglesIsKeptAndKeepsTheArrangement() {
        ImagePuzzle puzzle = openEasy(3);
        unsettle(puzzle);
        int tag = firstMisplaced(puzzle.tileOrder);
        drag(puzzle, tag, tag);
        int[] order = puzzle.tileOrder.clone();

        puzzle.fullScreenButton.performClick();
        // The toggle stores FullScreenState as false and rebuilds the board in the same order.
        assertFalse(puzzle.getSharedPreferences((String) null, 0).getBoolean("FullScreenState", true));
        assertArrayEquals(order, puzzle.tileOrder);
        assertEquals(9, puzzle.puzzleLayout.getChildCount());
    }

    @Test
    public void nextPictureSkipsALockedOneAndHidesItselfOnTheLast() {
        ImagePuzzle puzzle = openEasy(5);
        // From picture 5, next skips locked picture 6 to picture 7, the last of seven, so the
        // button hides and a 3x3 board is shown.
        puzzle.nextImage(puzzle.nextButton);
        assertEquals(View.INVISIBLE, puzzle.nextButton.getVisibility());
        assertEquals(9, puzzle.puzzleLayout.getChildCount());
    }

    @Test
    public void homeClosesTheScreenAndInstallIsOfferedOnlyInAnInstantApp() {
        ImagePuzzle puzzle = open(1).get();
        // A normal install hides the install button, and home closes the screen.
        assertEquals(View.GONE, puzzle.installModesButton.getVisibility());
        puzzle.home(null);
        assertTrue(puzzle.isFinishing());

        AdsTest.instantApp();
        ImagePuzzle instant = open(1).get();
        // In an instant app the install button shows and opens the store details page for the
        // app's own package.
        assertEquals(View.VISIBLE, instant.installModesButton.getVisibility());
        instant.installModesButton.performClick();
        Intent store = shadowOf(instant).getNextStartedActivity();
        assertEquals("market://details?id=" + instant.getPackageName(), store.getDataString());
    }
}
