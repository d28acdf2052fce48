package com.torvalio.manager;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.device.util.DeviceUtils;

public class ImageUnlockHelper {

    /**
     * Unlocked when the key exists, the index is not a multiple of 6, or DeviceUtils.isInstantApp(context) is true.
     * Index 0 is gated too.
     */
    public static boolean isUnlocked(Context context, String packName, int imageIndex) {
        String unlockKey = getUnlockKey(packName, imageIndex);

        SharedPreferences sharedPreferences = context.getSharedPreferences((String) null, Context.MODE_PRIVATE);
        boolean isUnlockedAlready = sharedPreferences.contains(unlockKey);

        // Every sixth image stays locked until it has been unlocked
        return isUnlockedAlready || imageIndex % 6 != 0 || DeviceUtils.isInstantApp(context);
    }

    public static void markUnlocked(Context context, String packName, int imageIndex) {
        SharedPreferences sharedPreferences = context.getSharedPreferences((String) null, Context.MODE_PRIVATE);
        String unlockKey = getUnlockKey(packName, imageIndex);
        // Only the key's presence matters; its value is never read.
        if (sharedPreferences.contains(unlockKey))
            return;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(unlockKey, true);
        editor.commit();
    }

    /**
     * For example, pack "A" with index 6 gives "PackageAImage6: Unlocked".
     */
    public static String getUnlockKey(String packName, int imageIndex) {
        return "Package" + packName + "Image" + imageIndex + ": Unlocked";
    }
}
