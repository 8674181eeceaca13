/*
 * A Runnable that shows a short "Download Completed Successfully" toast with
 * Instagaram_main_activity.activity_insta as context; InstaService posts its shared instance to
 * the UI thread.
 */
package com.rendatra.video.downloader.services

import android.widget.Toast
import com.rendatra.video.downloader.Instagaram_downlaoder.fragments.Instagaram_main_activity

class DownloadCompleteToast1 : Runnable {
    override fun run() {
        Toast.makeText(Instagaram_main_activity.activity_insta, "Download Completed Successfully", Toast.LENGTH_SHORT).show()
    }

    companion object {
        val instance = DownloadCompleteToast1()
    }
}
