/* Stand-in for Play asset delivery, which can't be had here: a small working replacement. The pack
 * store is the app's own assets folder assetpacks/<pack>/; a fetch copies a pack from there into the
 * app's storage one file a step on the main thread, and reports each state to the listeners. */
package com.google.android.play.core.assetpacks;

import static com.google.android.play.core.assetpacks.model.AssetPackStatus.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LocalAssetPackManager implements AssetPackManager {
    static final int NO_ERROR = 0, PACK_UNAVAILABLE = -2, INTERNAL_ERROR = -100;
    private static final String STORE = "assetpacks";

    final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AssetPackStateUpdateListener> listeners = new ArrayList<>();
    /** Fetches not yet complete, by pack name. */
    private final Map<String, Transfer> transfers = new HashMap<>();

    private static class Transfer {
        final String name;
        final List<String> files;
        final long total;
        int next;
        long bytes;
        boolean waitingForWifi;

        Transfer(String name, List<String> files, long total) {
            this.name = name;
            this.files = files;
            this.total = total;
        }
    }

    LocalAssetPackManager(Context context) {
        this.context = context;
    }

    @Override
    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        File storage = new File(context.getFilesDir(), STORE);
        if (!storage.isDirectory() && !storage.mkdirs())
            return Task.forException(new IOException("Pack storage can't be read: " + storage));
        return Task.forResult(states(packNames));
    }

    @Override
    public Task<AssetPackStates> fetch(List<String> packNames) {
        for (String name : packNames) {
            List<String> files = storeFiles(name);
            if (!transfers.containsKey(name) && !files.isEmpty() && !packDir(name).isDirectory()) {
                Transfer transfer = new Transfer(name, files, size(files));
                transfers.put(name, transfer);
                // Play holds back only large downloads when the device is off Wi-Fi, but this stub
                // marks every new transfer as waiting whenever the active network is not Wi-Fi,
                // whatever its size.
                transfer.waitingForWifi = !onWifi();
                if (!transfer.waitingForWifi)
                    start(transfer);
            }
            report(state(name));
        }
        return Task.forResult(states(packNames));
    }

    @Override
    public AssetPackStates cancel(List<String> packNames) {
        for (String name : packNames) {
            Transfer transfer = transfers.remove(name);
            if (transfer != null) {
                delete(partDir(name));
                report(new AssetPackState(name, CANCELED, NO_ERROR, transfer.bytes, transfer.total));
            }
        }
        return states(packNames);
    }

    @Override
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        Task<Integer> task = new Task<>();
        List<String> waiting = new ArrayList<>();
        for (Transfer transfer : transfers.values())
            if (transfer.waitingForWifi)
                waiting.add(transfer.name);
        // Play shows its own confirmation screen, but this stub builds a plain dialog with a fixed
        // message, and answering no cancels the transfers that were waiting.
        new AlertDialog.Builder(activity).setCancelable(false)
                .setMessage("Download the picture pack over mobile data?")
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    for (String name : waiting)
                        if (transfers.containsKey(name))
                            start(transfers.get(name));
                    task.setResult(Activity.RESULT_OK);
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    cancel(waiting);
                    task.setResult(Activity.RESULT_CANCELED);
                }).show();
        return task;
    }

    @Override
    public Task<Void> removePack(String packName) {
        delete(packDir(packName));
        return Task.forResult(null);
    }

    @Override
    public AssetPackLocation getPackLocation(String packName) {
        File dir = packDir(packName);
        return dir.isDirectory() ? new AssetPackLocation(dir.getPath()) : null;
    }

    private AssetPackStates states(List<String> packNames) {
        Map<String, AssetPackState> states = new HashMap<>();
        for (String name : packNames)
            states.put(name, state(name));
        return new AssetPackStates(states);
    }

    private AssetPackState state(String name) {
        Transfer transfer = transfers.get(name);
        if (transfer != null)
            return new AssetPackState(name, transfer.waitingForWifi ? WAITING_FOR_WIFI : DOWNLOADING, NO_ERROR, transfer.bytes, transfer.total);
        List<String> files = storeFiles(name);
        if (files.isEmpty())
            return new AssetPackState(name, FAILED, PACK_UNAVAILABLE, 0, 0);
        long total = size(files);
        return packDir(name).isDirectory() ? new AssetPackState(name, COMPLETED, NO_ERROR, total, total)
                : new AssetPackState(name, NOT_INSTALLED, NO_ERROR, 0, total);
    }

    private void start(Transfer transfer) {
        transfer.waitingForWifi = false;
        report(new AssetPackState(transfer.name, PENDING, NO_ERROR, 0, transfer.total));
        mainHandler.post(() -> step(transfer));
    }

    /**
     * Copies the transfer's next file, then reports DOWNLOADING, or COMPLETED after the last one.
     */
    private void step(Transfer transfer) {
        if (transfers.get(transfer.name) != transfer)
            return;
        String file = transfer.files.get(transfer.next++);
        File target = new File(partDir(transfer.name), file.substring(STORE.length() + transfer.name.length() + 2));
        target.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(file); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; transfer.bytes += n)
                out.write(buffer, 0, n);
        } catch (IOException e) {
            transfers.remove(transfer.name);
            delete(partDir(transfer.name));
            report(new AssetPackState(transfer.name, FAILED, INTERNAL_ERROR, transfer.bytes, transfer.total));
            return;
        }
        if (transfer.next < transfer.files.size()) {
            report(new AssetPackState(transfer.name, DOWNLOADING, NO_ERROR, transfer.bytes, transfer.total));
            mainHandler.post(() -> step(transfer));
        } else {
            // Play reports TRANSFERRING between downloading and COMPLETED, but this stub goes
            // straight from DOWNLOADING to COMPLETED once the last file is copied and renamed into
            // place.
            transfers.remove(transfer.name);
            partDir(transfer.name).renameTo(packDir(transfer.name));
            report(new AssetPackState(transfer.name, COMPLETED, NO_ERROR, transfer.total, transfer.total));
        }
    }

    private void report(AssetPackState state) {
        mainHandler.post(() -> {
            for (AssetPackStateUpdateListener listener : listeners)
                listener.onStateUpdate(state);
        });
    }

    private boolean onWifi() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private File packDir(String name) {
        return new File(new File(context.getFilesDir(), STORE), name);
    }

    private File partDir(String name) {
        return new File(new File(context.getFilesDir(), STORE), name + ".part");
    }

    /**
     * The asset paths of every file of the pack in the store; empty when the store lacks it.
     */
    private List<String> storeFiles(String name) {
        List<String> files = new ArrayList<>();
        try {
            for (String child : context.getAssets().list(STORE + "/" + name))
                listFiles(context.getAssets(), STORE + "/" + name + "/" + child, files);
        } catch (IOException e) {
            files.clear();
        }
        return files;
    }

    private static void listFiles(AssetManager assets, String path, List<String> files) throws IOException {
        String[] children = assets.list(path);
        if (children.length == 0)
            files.add(path);
        for (String child : children)
            listFiles(assets, path + "/" + child, files);
    }

    private long size(List<String> files) {
        long total = 0;
        byte[] buffer = new byte[8192];
        for (String file : files) {
            try (InputStream in = context.getAssets().open(file)) {
                for (int n; (n = in.read(buffer)) > 0; total += n)
                    ;
            } catch (IOException e) {
                return 0;
            }
        }
        return total;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }
}
