/*
 * Runs a foreground service that tracks the progress of up to three DownloadManager downloads
 * whose ids sit in the shared T_Id list. Each start posts the running notification, then checks
 * how many ids T_Id holds; for a count of one to three it appends a progress slot and a size slot
 * and starts a Timer that polls the newest id every 100 ms. Each poll writes a formatted total
 * size and a percentage into T_size_d and TProgress at that id's index, and on completion posts a
 * toast on the Twitter screen's UI thread. A timer stops on completion, failure, removal of the
 * download or shrinking of T_Id, and onDestroy cancels every timer. An empty T_Id makes the
 * service stop itself, and removing the app's task schedules a restart.
 */
package com.rendatra.video.downloader.services

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import android.widget.Toast

import androidx.core.app.NotificationCompat

import com.rendatra.video.downloader.R
import com.rendatra.video.downloader.TwitterDownloader.Twitter_main

import java.text.DecimalFormat
import java.util.Timer
import java.util.TimerTask
import kotlin.math.log10
import kotlin.math.pow

class TwitterService : Service() {
    var set2: Set<String>? = emptySet()
    var checkerrr = true
    lateinit var timer: Timer
    // Every poll this service started, cancelled when it is destroyed.
    private val timers = ArrayList<Timer>()
    var counter = 0
    lateinit var mNotiBuilder: NotificationCompat.Builder
    lateinit var mactivityManager: ActivityManager
    lateinit var notificChannel: NotificationChannel
     /**
      * Set only on API 26 and above, so any use of it on older releases would hit an uninitialised
      * lateinit.
      */
     lateinit var mNotiManager: NotificationManager

    /**
     * Each call appends at most one progress and one size slot, so those lists stay index-aligned
     * with T_Id only if every start follows exactly one newly added id; a repeated start at the
     * same count appends again and starts a second timer on the same index.
     */
    override fun onStartCommand( intent: Intent?,  flags: Int, startId: Int): Int {
        // Show the foreground notification
            var api: Int = android.os.Build.VERSION.SDK_INT;
        // Notification channels exist from API 26 on, so the channel and the foreground
        // notification are only set up there.
        if (api >= Build.VERSION_CODES.O) {
            mNotiManager = getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            mNotiBuilder = NotificationCompat.Builder(this,"my_channel_01")
            mNotiBuilder.setContentTitle("Video Downloader is Running")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentText("Downloading Videos")
                .setTicker("Notification Service is ready")
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true)
                .setAutoCancel(true)
            if (api >= Build.VERSION_CODES.O)
        {
            // Creating a channel whose id already exists does not make a second one, so repeated
            // starts can run this each time.
            notificChannel =  NotificationChannel(
                "my_channel_01",
                "My Notifications",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificChannel.description = "Channel description"
            notificChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            mNotiManager.createNotificationChannel(notificChannel)
            mNotiBuilder.setChannelId("my_channel_01")
            // The channel is created first because the built notification names its id;
            // notification id 1 is the one show_notf also uses.
            startForeground(1, mNotiBuilder.build())
        }
        else {
            mNotiBuilder.setChannelId("my_channel_01")
            mNotiManager.notify(1, mNotiBuilder.build())
        }
        }
        // On API 24 exactly, a plain notification is posted instead and the service is not made
        // foreground.
        if (api == Build.VERSION_CODES.N) {
           show_notf()
        }

        // Poll the download manager for the progress of the newest download
        val downloadmanager = getSystemService(DOWNLOAD_SERVICE) as? DownloadManager
        // The count of ids picks which index to poll: with one id the timer watches index 0, with
        // two index 1, with three index 2; four or more ids start no timer.
        if (T_Id.size == 1) {
            // Placeholders keep TProgress and T_size_d the same length as T_Id until the first
            // poll fills in real values.
            TProgress.add(0.0)
            T_size_d.add("0MB")
            val timer2 = Timer().also { timers.add(it) }
            // The task runs on the Timer's own background thread, first after 100 ms and then
            // every 100 ms.
            timer2.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    val query = DownloadManager.Query()
                    if (T_Id.size > 0) {
                        if (T_Id[0] != null) {
                            query.setFilterById(T_Id[0])
                            val cursor =
                                downloadmanager!!.query(query)
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    val sizeIndex =
                                        cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                                    val downloadedIndex =
                                        cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                                    // DownloadManager reports -1 while the total size is still
                                    // unknown, and calculateFileSize turns that into "0".
                                    val size = cursor.getLong(sizeIndex)
                                    try {
                                        if (T_size_d.size > 0) {
                                            // The catch covers the list shrinking between the size
                                            // check and the write, since other code can change it
                                            // while this thread runs.
                                            T_size_d[0] = calculateFileSize(
                                                size
                                            )
                                        }
                                    } catch (ae: IndexOutOfBoundsException) {
                                    }
                                    val downloaded = cursor.getLong(downloadedIndex)
                                    var progress = 0.0
                                    // Example: 512 of 2048 bytes gives 512 * 100.0 / 2048 = 25.0;
                                    // while the size is -1 the value stays 0.0.
                                    if (size != -1L) progress = downloaded * 100.0 / size
                                    if (TProgress.size > 0) {
                                        TProgress[0] = progress
                                    }
                                    // A failed download is polled no further; nor is one removed, or dropped from the list.
                                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) timer2.cancel()
                                    // Exactly 100.0 is reached only when the downloaded bytes
                                    // equal the total size, so each download fires its toast once
                                    // before its timer is cancelled.
                                    if (progress == 100.0) {
                                        timer2.cancel()
                                        // Toasts need the main thread, so the shared instance is
                                        // posted to the activity rather than shown from the timer
                                        // thread.
                                        Twitter_main.activity_twitter
                                            .runOnUiThread(DownloadCompleteToast1.instance)
                                    }
                                } else timer2.cancel()
                                // Closed on every tick because each tick opens a new cursor.
                                cursor.close()
                            }
                        }
                    } else timer2.cancel()
                }
            }, 100, 100)
        } else if (T_Id.size == 2) {
            // Same polling as the first branch, but for the second id, written to index 1 of each
            // list.
            TProgress.add(0.0)
            T_size_d.add("0MB")
            val timer2 = Timer().also { timers.add(it) }
            timer2.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    val query = DownloadManager.Query()
                    if (T_Id.size > 1) {
                        if (T_Id[1] != null) {
                            query.setFilterById(T_Id[1])
                            val cursor =
                                downloadmanager!!.query(query)
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    val sizeIndex =
                                        cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                                    val downloadedIndex =
                                        cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                                    val size = cursor.getLong(sizeIndex)
                                    try {
                                        if (T_size_d.size > 1) {
                                            T_size_d[1] = calculateFileSize(
                                                size
                                            )
                                        }
                                    } catch (ae: IndexOutOfBoundsException) {
                                    }
                                    val downloaded = cursor.getLong(downloadedIndex)
                                    var progress = 0.0
                                    if (size != -1L) progress = downloaded * 100.0 / size
                                    if (TProgress.size > 1) {
                                        TProgress[1] = progress
                                    }
                                    // A failed download is polled no further; nor is one removed, or dropped from the list.
                                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) timer2.cancel()
                                    if (progress == 100.0) {
                                        timer2.cancel()
                                        Twitter_main.activity_twitter
                                            .runOnUiThread(DownloadCompleteToast2.instance)
                                    }
                                } else timer2.cancel()
                                cursor.close()
                            }
                        }
                    } else timer2.cancel()
                }
            }, 100, 100)
        } else if (T_Id.size == 3) {
            // Same polling again for the third id, using index 2.
            TProgress.add(0.0)
            T_size_d.add("0MB")
            val timer2 = Timer().also { timers.add(it) }
            timer2.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    val query = DownloadManager.Query()
                    if (T_Id.size > 2) {
                        if (T_Id[2] != null) {
                            query.setFilterById(T_Id[2])
                            val cursor =
                                downloadmanager!!.query(query)
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    val sizeIndex =
                                        cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                                    val downloadedIndex =
                                        cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                                    val size = cursor.getLong(sizeIndex)
                                    try {
                                        if (T_size_d.size > 2) {
                                            T_size_d[2] = calculateFileSize(
                                                size
                                            )
                                        }
                                    } catch (ae: IndexOutOfBoundsException) {
                                    }
                                    val downloaded = cursor.getLong(downloadedIndex)
                                    var progress = 0.0
                                    if (size != -1L) progress = downloaded * 100.0 / size
                                    if (TProgress.size > 2) {
                                        TProgress[2] = progress
                                    }
                                    // A failed download is polled no further; nor is one removed, or dropped from the list.
                                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) timer2.cancel()
                                    if (progress == 100.0) {
                                        timer2.cancel()
                                        Twitter_main.activity_twitter
                                            .runOnUiThread(DownloadCompleteToast3.instance)
                                    }
                                } else timer2.cancel()
                                cursor.close()
                            }
                        }
                    } else timer2.cancel()
                }
            }, 100, 100)
        }
        // Stop the service when there is nothing left to download
        if (T_Id.isEmpty()) {
            // This local shadows the field of the same name, so the field stays unset.
            val mactivityManager =
                getSystemService(ACTIVITY_SERVICE) as ActivityManager
            var isfound = false
            // Int.MAX_VALUE asks for every running service, so the loop only looks for this class
            // by its full class name.
            for (service in mactivityManager.getRunningServices(Int.MAX_VALUE)) {
                if (TwitterService::class.java.name == service.service.className) {
                    isfound = true
                    break
                }
            }
            if (isfound) {
                // Stopping through an intent ends this same instance and leads to onDestroy, which
                // cancels the timers.
                this@TwitterService.stopService(
                    Intent(
                        this@TwitterService,
                        TwitterService::class.java
                    )
                )
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY
    }


    override fun onDestroy() {
        // Each Timer keeps its own thread alive, so without this the polls would go on writing to
        // the lists after the service ends.
        timers.forEach { it.cancel() }
        super.onDestroy()
    }

     override fun onBind(p0: Intent?): IBinder? {
        return null
   }

    // Restart the destroyed service
    override fun onTaskRemoved(rootIntent: Intent?) {
        // Request code 1 and FLAG_ONE_SHOT make the pending intent usable for a single restart.
        val restartService = Intent(this, TwitterService::class.java)
        val restartServicePI = PendingIntent.getService(
            applicationContext, 1, restartService,
            PendingIntent.FLAG_ONE_SHOT
        )
        val alarmService = getSystemService(ALARM_SERVICE) as AlarmManager
        // ELAPSED_REALTIME fires 500 ms later but does not wake a sleeping device, so the restart
        // can wait until it wakes.
        alarmService[AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 500] =
            restartServicePI
        super.onTaskRemoved(rootIntent)
    }

    /**
     * Posted under id 1, so on API 24 it takes the place the foreground notification holds on
     * newer releases.
     */
    fun show_notf(){
        // Channel "101" is ignored below API 26, the only case where this is called.
        val builder = NotificationCompat.Builder(this, "101")
            .setSmallIcon(R.drawable.newlogodownloader).setContentTitle("Video Downloader")
            .setContentText("Downloading Videos").setPriority(0)
        val mNotificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.notify(1, builder.build())
    }
    companion object {
        /**
         * Download ids in the order they were added; index i here matches index i in TProgress and
         * T_size_d.
         */
        var T_Id = ArrayList<Long>()
        /**
         * Percent done per download, from 0.0 to 100.0, written only by the poll timers in this
         * service.
         */
        var TProgress = ArrayList<Double>()
        /**
         * Not read or written in this service.
         */
        var T_name_d = ArrayList<String>()
        /**
         * Human-readable total size per download, such as "1.5 MB", or "0" while the size is
         * unknown.
         */
        var T_size_d = ArrayList<String>()
    }
    private fun calculateFileSize(size: Long): String {
        val units = arrayOf("B", "kB", "MB", "GB", "TB")
        // Zero and the unknown-size value -1 both take this branch, which also keeps log10 away
        // from values where it is undefined.
        return if (size <= 0) {
            "0"
        } else {
            // Counts powers of 1024: 1536 bytes gives log10(1536) / log10(1024) = 1.06, truncated
            // to 1, meaning kB.
            val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
            // Continuing the example, 1536 / 1024 = 1.5 formats as "1.5 kB"; the pattern keeps one
            // decimal at most and adds grouping commas above 999, such as "1,000 kB" for 1,024,000
            // bytes.
            DecimalFormat("#,##0.#").format(size / 1024.0.pow(digitGroups.toDouble()))
                .toString() + " " + units[digitGroups]
        }
    }

    // Twitter's own completion toasts, nested so that this service's calls resolve to them
    // rather than to Instagram's classes of the same names in this package.
    class DownloadCompleteToast1 : Runnable {
        /**
         * One shared instance per class, so every completion posts the same Runnable object.
         */
        companion object {
            val  instance:DownloadCompleteToast1 =  DownloadCompleteToast1()
        }

        /**
         * Uses the Twitter activity held in Twitter_main as the toast's context, so it must still
         * be set when the poll finishes.
         */
        override fun run() {
            Toast.makeText(Twitter_main.activity_twitter, "Download Completed Successfully", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Posted when the second download, at index 1, completes.
     */
    class DownloadCompleteToast2 : Runnable {
        companion object {
            val  instance:DownloadCompleteToast2 =  DownloadCompleteToast2()
        }

        /**
         * Shows the same text as the first toast.
         */
        override fun run() {
            Toast.makeText(Twitter_main.activity_twitter, "Download Completed Successfully", Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Posted when the third download, at index 2, completes.
     */
    class DownloadCompleteToast3 : Runnable {
        companion object {
            val  instance:DownloadCompleteToast3 =  DownloadCompleteToast3()
        }

        /**
         * Shows the same text as the other two toasts, using the same activity as its context.
         */
        override fun run() {
            Toast.makeText(Twitter_main.activity_twitter, "Download Completed Successfully", Toast.LENGTH_SHORT)
                .show()
        }
    }
}
