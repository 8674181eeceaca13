package com.rendatra.video.downloader.Helper

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.widget.Toast

import com.rendatra.video.downloader.Instagaram_downlaoder.fragments.Instagaram_main_activity
import com.rendatra.video.downloader.R

class MyReceiver : BroadcastReceiver(){
    /**
     * Acts only on DownloadManager completion broadcasts.
     */
    override fun onReceive(context: Context?, intent: Intent) {
        if(intent.action == DownloadManager.ACTION_DOWNLOAD_COMPLETE){
            if (context != null) {
                resetExternalStorageMedia(context)
            }
            val i = Intent(context, Instagaram_main_activity::class.java)
            // If the activity already exists, it comes to the top and the activities above it are
            // closed.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            context?.startActivity(i)

                // To display the Toast message
            Toast.makeText(context, context?.getString(R.string.download_completion), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Returns false and sends nothing on emulated storage. Otherwise it broadcasts
     * ACTION_MEDIA_MOUNTED for the external storage root and returns true, also when the system
     * refuses it with a SecurityException.
     */
    fun resetExternalStorageMedia(context: Context): Boolean {
        return if (Environment.isExternalStorageEmulated()) {
            false
        } else {
            try {
                context.sendBroadcast(Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            } catch (e: SecurityException) {
            }
            true
        }
    }
}
