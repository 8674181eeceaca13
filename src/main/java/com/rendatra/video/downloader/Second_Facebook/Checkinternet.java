/*
 * Reports whether the device has an active network that is connected or still connecting, using
 * the Context given at construction.
 */
package com.rendatra.video.downloader.Second_Facebook;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Checkinternet {
    public Context context;

    public Checkinternet(Context mContext) {
        this.context = mContext;
    }

    public final boolean isInternetOn() {
        ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connec.getActiveNetworkInfo();
        // No active network gives false; a network that is still connecting counts as on.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
