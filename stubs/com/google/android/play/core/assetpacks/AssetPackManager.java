/* Stand-in for Play asset delivery, which can't be had here: a small working replacement (see
 * LocalAssetPackManager). */
package com.google.android.play.core.assetpacks;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

import java.util.List;

public interface AssetPackManager {
    void registerListener(AssetPackStateUpdateListener listener);

    void unregisterListener(AssetPackStateUpdateListener listener);

    Task<Integer> showCellularDataConfirmation(Activity activity);

    Task<AssetPackStates> fetch(List<String> packNames);

    AssetPackStates cancel(List<String> packNames);

    Task<AssetPackStates> getPackStates(List<String> packNames);

    Task<Void> removePack(String packName);

    AssetPackLocation getPackLocation(String packName);
}
