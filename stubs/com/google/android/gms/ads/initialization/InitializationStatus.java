// Stand-in for Google Mobile Ads: the status handed to the initialisation listener; carries nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
