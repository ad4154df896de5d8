package com.TalviMex.android.TCY_K12.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether the device has a connected network. One shared instance, which always uses the
 * application context of the latest caller.
 */
public class NetworkStatus {
    private static NetworkStatus instance;
    private Context context;

    private NetworkStatus() {
    }

    public static synchronized NetworkStatus getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkStatus();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public boolean isConnectedToInternet() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
