package com.rendatra.video.downloader.services

import android.widget.Toast

import com.rendatra.video.downloader.TwitterDownloader.Twitter_main

/**
 * Single shared instance, posted to the UI thread when slot 2 completes.
 */
class DownloadCompleteToast3 : Runnable {
    companion object {
        val  instance:DownloadCompleteToast3 =  DownloadCompleteToast3()
    }

    override fun run() {
        Toast.makeText(Twitter_main.activity_twitter, "Download Completed Successfully", Toast.LENGTH_SHORT)
            .show()
    }
}
