/*
 * Shows a short "Download Completed Successfully" toast with Facebook_main_Activity.activity_face
 * as context. BackgroundDownload posts this single instance when the download at index 0 finishes.
 */
package com.rendatra.video.downloader.services

import android.widget.Toast

import com.rendatra.video.downloader.Second_Facebook.Facebook_main_Activity

internal class DownloadCompleteToastRunnable1 private constructor()  : Runnable
{
    override fun run() {
        Toast.makeText(Facebook_main_Activity.activity_face, "Download Completed Successfully", Toast.LENGTH_SHORT).show()
    }

    companion object {
        val instance = DownloadCompleteToastRunnable1()
    }
}
