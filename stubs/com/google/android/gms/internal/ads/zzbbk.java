// Stand-in for Google Mobile Ads' internal logger: zzg logs the message and throwable as an error.
package com.google.android.gms.internal.ads;

import android.util.Log;

public class zzbbk {
    public static void zzg(String message, Throwable throwable) {
        Log.e("Ads", message, throwable);
    }
}
