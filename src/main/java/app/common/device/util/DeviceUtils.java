package app.common.device.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * Device checks and sizes shared by the screens.
 */
public class DeviceUtils {

    public static boolean isInstantApp(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getPackageManager().isInstantApp();
    }

    /**
     * Only an instant app can be installed from within the app.
     */
    public static boolean isInstallSupported(Context context) {
        return isInstantApp(context);
    }

    /**
     * An instant app opens its home screen at once.
     */
    public static boolean shouldSkipSplash(Context context) {
        return isInstantApp(context);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Difficulty modes 1 to 6 give grids of 3x3 to 8x8 tiles.
     */
    public static int gridSizeForDifficulty(int mode) {
        return mode + 2;
    }
}
