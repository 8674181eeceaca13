package com.rendatra.video.downloader.services

import android.widget.Toast

import com.rendatra.video.downloader.TwitterDownloader.Twitter_main

/**
 * Single shared instance, posted to the UI thread when slot 1 completes.
 */
class DownloadCompleteToast2 : Runnable {
    companion object {
        val  instance:DownloadCompleteToast2 =  DownloadCompleteToast2()
    }

    override fun run() {
        Toast.makeText(Twitter_main.activity_twitter, "Download Completed Successfully", Toast.LENGTH_SHORT)
            .show()
    }
}
