/*
 * Ad listener that takes no action when an ad fails to load, whatever the error code.
 */
package com.rendatra.video.downloader.WhatsappStatusSaver.fragments

import com.google.android.gms.ads.AdListener

class DownloadFragmentAdLoaderListener : AdListener() {

    override fun onAdFailedToLoad(errorCode: Int) {
    }
}
