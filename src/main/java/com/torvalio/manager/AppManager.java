/*
 * Application subclass that, at startup, registers one AssetsCallbacks object for both activity
 * lifecycle and component callbacks. It also offers a network check that shows a blocking retry
 * dialog when the device is offline.
 */
package com.torvalio.manager;

import android.app.Application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.puzzle.assets.AssetsCallbacks;

import com.mourrtec.housegardens.R;

public class AppManager extends Application {

    private static AppManager instance = null;

    public static AppManager getInstance() {
        if (instance == null)
            instance = new AppManager();
        return instance;
    }

    /**
     * Returns the connection state at the moment of the call; a null active network counts as
     * offline. The dialog cannot be dismissed by tapping outside it. Retry calls this method
     * again, which shows a fresh dialog if the device is still offline, and that call's result is
     * discarded. Cancel calls onBackPressed only when finishOnCancel is true.
     */
    public boolean checkNetworkConnection(final Activity activity, final boolean finishOnCancel) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        if (!isConnected)
            new AlertDialog.Builder(activity).setCancelable(false).setTitle(android.R.string.dialog_alert_title).setMessage(R.string.no_internet_connection).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkNetworkConnection(activity, finishOnCancel);
                        }
                    }
            ).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (finishOnCancel)
                                activity.onBackPressed();
                        }
                    }
            ).show();
        return isConnected;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The same object is registered twice, so it receives both activity lifecycle events and
        // component callbacks such as configuration changes.
        AssetsCallbacks assetsCallbacks = new AssetsCallbacks();
        registerActivityLifecycleCallbacks(assetsCallbacks);
        registerComponentCallbacks(assetsCallbacks);
    }

}
