package app.puzzle.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import app.common.text.util.PreferenceKeyBuilder;

import com.torvalio.activity.ImagePuzzle;
import com.torvalio.manager.CountdownManager;

/**
 * SharedPreferences persistence helpers for puzzle state.
 */
public class PuzzleStateStore {

    /**
     * Saves or clears one puzzle's progress under keys built from buildPreferenceKey. When
     * completed, it removes gridSize*gridSize tile entries (a 4x4 puzzle clears tile0..tile15)
     * and leaves the time keys alone. Otherwise tileOrder must hold at least gridSize*gridSize
     * entries.
     */
    public static void saveGameState(ImagePuzzle activity, boolean completed, String packageName, int imageNo, int gridSize, int level, int[] tileOrder) {
        if (completed) {
            SharedPreferences.Editor e = activity.getApplicationContext()
                    .getSharedPreferences((String) null, Context.MODE_PRIVATE).edit();
            for (int i = 0; i < gridSize * gridSize; i++)
                e.remove(buildPreferenceKey(packageName,imageNo,level) + "tile" + i);
            // commit() writes synchronously, so the cleared state is stored before the method
            // returns.
            e.commit();
            return;
        }
        SharedPreferences.Editor e = activity.getApplicationContext()
                .getSharedPreferences((String) null, Context.MODE_PRIVATE).edit();
        for (int i = 0; i < gridSize * gridSize; i++)
            e.putInt(buildPreferenceKey(packageName,imageNo,level) + "tile" + i, tileOrder[i]);
        // save countdown
        e.putInt(buildPreferenceKey(packageName,imageNo,level) + "time:hours", CountdownManager.start(activity, false).hours);
        e.putInt(buildPreferenceKey(packageName,imageNo,level) + "time:minutes", CountdownManager.start(activity, false).minutes);
        e.putInt(buildPreferenceKey(packageName,imageNo,level) + "time:seconds", CountdownManager.start(activity, false).seconds);
        e.commit();
    }

    /**
     * Base key for one package, image and level. Tile and time keys append suffixes to it, and the
     * bare key stores the completed flag. Example: "animals", image 3 gives
     * "PackageanimalsImage3mode" followed by DifficultyMode.key(level).
     */
    public static String buildPreferenceKey(String packageName, int imageNo, int level) {
        String key = "Package" + packageName + "Image" + imageNo + "mode" + DifficultyMode.key(level);
        return key;
    }

    public static boolean isPackageDownloaded(Context cntx, String folderName) {
        if (cntx == null)
            return false;
        if (cntx.getApplicationContext() == null)
            return false;
        String key = PreferenceKeyBuilder.concat("Package", folderName, "Downloaded");
        // A missing entry falls back to the default and reads as not downloaded.
        if (cntx.getApplicationContext().getSharedPreferences((String) null, Context.MODE_PRIVATE).getString(key, "").equals("Downloaded"))
            return true;
        else
            return false;
    }

    /**
     * cntx must not be null here, unlike isPackageDownloaded.
     */
    public static boolean isSelectedPackage(Context cntx, String folderName) {
        String key = "Selected_Package";
        if (cntx.getApplicationContext().getSharedPreferences((String) null, Context.MODE_PRIVATE).getString(key, "").equals(folderName))
            return true;
        else
            return false;
    }

    /**
     * Reads the flag that markCompletedAndNotify stores under the bare base key; false if the
     * image was never completed.
     */
    public static boolean isImageCompleted(Context cntx, String packageName, int imageNo, int level) {
        String key = buildPreferenceKey(packageName,imageNo,level);
        return cntx.getApplicationContext().getSharedPreferences((String) null, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * Fills activity.tileOrder for gridSize*gridSize tiles, so that array must be at least that
     * long. A tile that was never saved reads as -1, and a missing time field reads as 0.
     */
    public static void loadGameState(ImagePuzzle activity, String packageName, int imageNo, int gridSize, int level) {
        SharedPreferences settings = activity.getApplicationContext().getSharedPreferences((String) null, Context.MODE_PRIVATE);
        for (int i = 0; i < gridSize * gridSize; i++) {
            String key = buildPreferenceKey(packageName,imageNo,level) + "tile" + i;
            activity.tileOrder[i] = settings.getInt(key, -1);
        }
        CountdownManager.start(activity, false).hours = settings.getInt(buildPreferenceKey(packageName,imageNo,level) + "time:" + "hours", 0);
        CountdownManager.start(activity, false).minutes = settings.getInt(buildPreferenceKey(packageName,imageNo,level) + "time:" + "minutes", 0);
        CountdownManager.start(activity, false).seconds = settings.getInt(buildPreferenceKey(packageName,imageNo,level) + "time:" + "seconds", 0);
        // Runs only after every field is read, so the layout uses the restored order.
        activity.restoreTileLayout();
    }

    /**
     * Marks the image completed, then shows the pause panel after 2000 ms unless paused is
     * true. new Handler() binds to the calling thread's Looper, so this must run on a Looper
     * thread.
     */
    public static void markCompletedAndNotify(ImagePuzzle activity, String packageName, int imageNo, long startTime, Boolean paused, int level, ImagePuzzle.PauseCallback onComplete) {
        SharedPreferences.Editor e = activity.getApplicationContext()
                .getSharedPreferences((String) null, Context.MODE_PRIVATE).edit();
        // The completed flag shares the base key that the tile and time keys extend.
        e.putBoolean(buildPreferenceKey(packageName,imageNo,level), true);
        e.commit();

        new Handler().postDelayed(new PuzzleCompletionTask(paused, onComplete, activity), 2000);
    }
}
